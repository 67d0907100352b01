package rds.library.shared.core;

import com.lorvozo.rds.R;

/**
 * Layouts of the library's screens, named for the app's resources.
 */
public final class ResLayout {

    public static final int networkchannels_activity = R.layout.networkchannels_activity;
}
