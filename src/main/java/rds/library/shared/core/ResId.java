package rds.library.shared.core;

import com.lorvozo.rds.R;

/**
 * View ids of the library's layouts, named for the app's resources.
 */
public final class ResId {

    public static final int channelsView = R.id.channelsView;
}
