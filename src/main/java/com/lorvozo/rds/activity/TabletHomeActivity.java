package com.lorvozo.rds.activity;

import android.app.Activity;

/**
 * The home screen on tablets (where isTab is true); a ringing alarm opens it to play the radio.
 */
public class TabletHomeActivity extends Activity {
}
