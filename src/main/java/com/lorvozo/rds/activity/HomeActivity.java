package com.lorvozo.rds.activity;

import android.app.Activity;

/**
 * The phone's home screen; a ringing alarm opens it to play the radio.
 */
public class HomeActivity extends Activity {

    /** Action of the intent that opens the home screen for a ringing alarm. */
    public static final String ACTION_ALARM = "com.lorvozo.rds.ACTION_ALARM";
}
