package android.support.wearable.activity;

import android.app.Activity;

/**
 * Stand-in for com.google.android.support:wearable's WearableActivity, which no registry here
 * serves: an Activity with the ambient-mode switch the watch screens call. Ambient mode is a
 * watch display's low-power state; no device here has one, so the switch changes nothing.
 */
public class WearableActivity extends Activity {

    public final void setAmbientEnabled() {
    }
}
