/*
 * Base RelativeLayout for the watch screens. Each of its four constructors ends in create, which
 * subclasses override to inflate their layout and look up their views. updateUI, updateImages and
 * updateImageUI are hooks that a screen overrides to show incoming data and fetched bitmaps, and
 * user actions go out through the single listener set with setListener. WearSection lists the
 * screens with the title string and drawable shown for each in the navigation drawer.
 */
package com.lorvozo.rds.wear.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lorvozo.rds.R;
import com.solterix.rds.library.model.RDSWearDataUpdateDTO;
import com.solterix.rds.library.model.RDSWearImageRequestDTO;
import com.solterix.rds.library.model.SingleAudioDTO;

public class RDSAppWearFragment extends RelativeLayout {

    protected static final String TAG = "RDSAppWearFragment";

    /**
     * Callbacks through which a screen hands play/pause taps, favourite toggles, single-audio
     * choices and image fetch requests to its host.
     */
    public interface RDSAppWearFragmentListener {
        void onRDSAppWearFragmentPlayPause();
        void onRDSAppWearFragmentFavourite();
        void onRDSAppWearFragmentSingleAudio(SingleAudioDTO singleAudioDTO, String src, String title, String subtitle, String imageUrl);
        void onRDSAppWearFragmentRequestImage(RDSWearImageRequestDTO requestImageDTO);
    }

    protected RDSAppWearFragmentListener listener = null;

    public RDSAppWearFragment(Context context) {
        super(context);
        create(context);
    }

    public RDSAppWearFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    public RDSAppWearFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        create(context);
    }

    public RDSAppWearFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        create(context);
    }

    /**
     * Runs inside the superclass constructor call of any subclass, before that subclass's own
     * field initializers, so an override cannot rely on fields that are assigned in their
     * declarations.
     */
    protected void create(Context context) {
        Log.d(TAG, "create " + this.getClass().getName());
    }

    protected void lookupUI() {
        Log.d(TAG, "lookupUI " + this.getClass().getName());
    }

    public void updateUI(RDSWearDataUpdateDTO dataUpdateDTO) {
        Log.d(TAG, "updateUI " + this.getClass().getName());
    }

    public void updateImages() {
    }

    public void updateImageUI(Bitmap img, String imageContext) {
        Log.d(TAG, "updateImageUI " + imageContext);
    }

    public void setListener(RDSAppWearFragmentListener l) { listener = l; }

    /**
     * The drawer adapter indexes values() by drawer position, so the declaration order here is the
     * order of the drawer items, and adding a constant adds an item.
     */
    public enum WearSection {
        ONAIR(R.string.section_onair_title, R.drawable.rds_androidwear2_menu_onair),
        PLAYLIST(R.string.section_playlist_title, R.drawable.rds_androidwear2_menu_playlist),
        PODCAST(R.string.section_podcast_title, R.drawable.rds_androidwear2_menu_podcast),
        TUTTIPAZZI(R.string.section_tuttipazzi_title, R.drawable.rds_androidwear2_menu_tuttipazzi);

        public final int titleRes;
        public final int drawableRes;

        private WearSection(int titleRes, int drawableRes) {
            this.titleRes = titleRes;
            this.drawableRes = drawableRes;
        }
    }
}
