package com.solterix.rds.library.activity;

import android.app.Activity;

/**
 * Base of the library's screens; the alarm notification opens it.
 */
public class RDSBaseActivity extends Activity {
}
