/*
 * Handles a single alarm start. When the "extra" value is "yes", it posts a notification and opens
 * the home screen, choosing the tablet or phone activity by a boolean resource, with the alarm
 * attached and flags asking it to autoplay a stream. Any other value, or a missing one, shows
 * nothing. In every case the service then stops for this start and is not recreated by the system.
 */
package com.lorvozo.rds.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorvozo.rds.R;
import com.lorvozo.rds.activity.HomeActivity;
import com.lorvozo.rds.activity.TabletHomeActivity;
import com.solterix.rds.library.activity.RDSBaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RingPlayService extends Service {
    /**
     * Reset to 0 after ringing, but stopSelf below uses the method parameter of the same name, not
     * this field.
     */
    private int startId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("Log", "on destroy called");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isAlarmEnable = false;
        if (intent != null && intent.getExtras() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent intentMainActivity = new Intent(getApplicationContext(), RDSBaseActivity.class);

            Notification notification;
            // Tapping the notification opens the base activity, and auto-cancel removes the
            // notification on tap.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intentMainActivity, 0);

            notification = new Notification.Builder(this).setContentTitle("RDS")
                    .setContentText("SVEGLIA!")
                    .setSmallIcon(R.drawable.alarm_notifiche)
                    .setContentIntent(pendingIntent).setAutoCancel(true).build();

            String state = intent.getExtras().getString("extra");

            if (state != null) {
                // Only "yes" turns ringing on; "no", any other string and a null state all leave
                // isAlarmEnable false.
                switch (state) {
                    case "yes":
                        isAlarmEnable = true;
                        break;
                    case "no":
                        break;
                    default:
                        break;
                }
            }
            if (isAlarmEnable) {
                // A fixed id of 0 means each new alarm notification replaces the previous one.
                notificationManager.notify(0, notification);
                Intent intentLaunch = new Intent(HomeActivity.ACTION_ALARM);
                intentLaunch.setClass(this, getResources().getBoolean(R.bool.isTab) ? TabletHomeActivity.class : HomeActivity.class);
                intentLaunch.putExtra("autoPlay", true);
                intentLaunch.putExtra("useStreaming", true);
                intentLaunch.putExtra("startFromService", true);
                // The alarm object from the incoming intent is forwarded as is to the launched
                // activity.
                intentLaunch.putExtra("alarmDTO", intent.getExtras().getSerializable("alarmDTO"));
                intentLaunch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentLaunch);
                // The same intent is also sent as a local broadcast, so an in-process receiver
                // registered for ACTION_ALARM gets it as well as the activity launch.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentLaunch);
                this.startId = 0;
            }
        }
        // All the work is done above, so the service stops once this start is handled.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
