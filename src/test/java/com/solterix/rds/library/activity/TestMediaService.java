package com.solterix.rds.library.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The media service that the tests name in the launch intent.
 */
public class TestMediaService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
