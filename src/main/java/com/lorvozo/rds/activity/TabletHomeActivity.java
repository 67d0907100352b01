package com.lorvozo.rds.activity;

import android.app.Activity;

/**
 * Stands for the phone app's home screen on tablets (where isTab is true), as HomeActivity does
 * on phones: a ringing alarm opens it with the autoplay extras, which nothing here reads.
 */
public class TabletHomeActivity extends Activity {
}
