package com.lorvozo.rds.activity;

import android.app.Activity;

/**
 * Stands for the phone app's home screen, which this code does not hold. A ringing alarm's
 * RingPlayService posts the alarm notification, opens this screen (or TabletHomeActivity) with
 * ACTION_ALARM and the autoplay extras (autoPlay, useStreaming, startFromService, alarmDTO), and
 * sends the same intent as a local broadcast. Nothing here reads those extras or plays.
 */
public class HomeActivity extends Activity {

    /** Action of the intent that opens the home screen for a ringing alarm. */
    public static final String ACTION_ALARM = "com.lorvozo.rds.ACTION_ALARM";
}
