/*
 * Drives RingPlayService under Robolectric with a start intent carrying an "extra" value and an
 * AlarmDTO, then checks which activity it starts, which notification it posts and whether it sends
 * a local ACTION_ALARM broadcast. The ring helper builds, creates and starts a new service on each
 * call, then takes the next started activity from the application shadow. Tests call ring first
 * and then inspect the posted notifications and the captured broadcasts.
 */
package com.lorvozo.rds.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvozo.rds.activity.HomeActivity;
import com.lorvozo.rds.activity.TabletHomeActivity;
import com.solterix.rds.library.activity.RDSBaseActivity;
import com.solterix.rds.library.model.AlarmDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingPlayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh AlarmDTO per test instance; this same object goes into the intent and is later
     * compared with the extra that the started activity received.
     */
    private final AlarmDTO alarm = new AlarmDTO();

    private Intent ring(String extra) {
        Intent intent = new Intent(app, RingPlayService.class).putExtra("extra", extra).putExtra("alarmDTO", alarm);
        Robolectric.buildService(RingPlayService.class, intent).create().startCommand(0, 1);
        // Returns null when the command started no activity, which noOrOtherValueDoesNothing
        // relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private List<Notification> notifications() {
        // Lists every notification posted during the test, across all ring calls.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void yesNotifiesStartsHomeAndBroadcastsLocally() {
        List<Intent> received = new ArrayList<>();
        // Registered before ring so that the broadcast sent while the command runs is captured;
        // LocalBroadcastManager delivers it through the main looper, hence the idle before
        // counting.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(HomeActivity.ACTION_ALARM));

        Intent home = ring("yes");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("autoPlay", false) && home.getBooleanExtra("useStreaming", false)
                && home.getBooleanExtra("startFromService", false));
        assertEquals(alarm, home.getSerializableExtra("alarmDTO"));

        Notification notification = notifications().get(0);
        assertEquals("SVEGLIA!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RDSBaseActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Runs the pending local delivery, after which exactly one ACTION_ALARM intent must have
        // arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletStartsTabletHome() {
        assertEquals(TabletHomeActivity.class.getName(), ring("yes").getComponent().getClassName());
    }

    @Test
    public void noOrOtherValueDoesNothing() {
        // Both "no" and an unknown value must start nothing and post no notification.
        assertNull(ring("no"));
        assertNull(ring("maybe"));
        assertTrue(notifications().isEmpty());
    }
}
