package com.lorvozo.rds.wear.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import com.lorvozo.rds.wear.fragment.RDSAppWearFragment;

/**
 * Drawer entries mirror RDSAppWearFragment.WearSection. The position is the enum ordinal, so
 * reordering the constants reorders the drawer.
 */
public class RDSAppWearNavigationDrawerAdapter extends WearableNavigationDrawerView.WearableNavigationDrawerAdapter {

    private final Context mContext;

    public RDSAppWearNavigationDrawerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the text to display for each item in the navigation drawer.
     */
    @Override
    public CharSequence getItemText(int pos) {
        // A position outside 0..values().length-1 throws ArrayIndexOutOfBoundsException. getCount
        // keeps the drawer within that range.
        RDSAppWearFragment.WearSection wearSection = RDSAppWearFragment.WearSection.values()[pos];
        return mContext.getString(wearSection.titleRes);
    }

    /**
     * Returns the drawable to display for each item in the navigation drawer.
     */
    @Override
    public Drawable getItemDrawable(int pos) {
        RDSAppWearFragment.WearSection wearSection = RDSAppWearFragment.WearSection.values()[pos];
        return mContext.getDrawable(wearSection.drawableRes);
    }

    /**
     * Returns the number of items present in the navigation drawer.
     */
    @Override
    public int getCount() {
        return RDSAppWearFragment.WearSection.values().length;
    }
}
