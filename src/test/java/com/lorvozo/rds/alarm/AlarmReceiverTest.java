/*
 * Robolectric tests of alarm scheduling and ringing. Each test stores alarms as a JSON array under
 * "alarms" in the "settings" preferences and sends a boot broadcast to FirstAlarmReceiver. It then
 * reads what the shadow AlarmManager holds, or hands an intent to AlarmReceiver and checks which
 * service it started. Tests share the application and its shadows, so boot returns every alarm
 * scheduled so far in that test.
 */
package com.lorvozo.rds.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solterix.rds.library.model.AlarmDTO;
import com.solterix.rds.library.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Repeat days (Monday=0) with only the weekday of cal set, or all of them when cal is null. */
    private static boolean[] days(Calendar cal) {
        boolean[] rep = new boolean[7];
        Arrays.fill(rep, cal == null);
        // Maps DAY_OF_WEEK (Sunday=1) to the Monday=0 index: Wednesday, 4, gives (4+5)%7 = 2, and
        // Sunday gives 6.
        if (cal != null) rep[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7] = true;
        return rep;
    }

    private static String json(boolean enabled, boolean oneShot, boolean[] rep, Calendar at) {
        // Arrays.toString prints "[true, false, …]", which is also a valid JSON array, so Gson
        // reads repDay back.
        return String.format("{\"alarmEnable\":%b,\"oneShot\":%b,\"repDay\":%s,\"hour\":%d,\"minute\":%d}",
                enabled, oneShot, Arrays.toString(rep), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    /**
     * A negative ms gives a time in the past.
     */
    private static Calendar in(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis() + ms);
        return cal;
    }

    private List<ScheduledAlarm> boot(String... alarms) {
        // commit writes synchronously, so the receiver called next reads the new alarms.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("alarms", "[" + String.join(",", alarms) + "]").commit();
        new FirstAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Intent receive(Intent intent) {
        new AlarmReceiver().onReceive(app, intent);
        // Null when the receiver started no service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootSchedulesEachAlarmThroughItsOwnReceiverAtItsNextTime() {
        // Two days and an hour ahead, so only a repeat on that weekday reaches it.
        Calendar target = in(HOUR + 2 * 24 * HOUR);
        long now = System.currentTimeMillis();
        List<ScheduledAlarm> scheduled = boot(json(true, false, days(null), in(-HOUR)),
                json(true, false, days(target), target));
        assertEquals(2, scheduled.size());
        for (ScheduledAlarm alarm : scheduled) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            if (sent.getComponent().getClassName().equals(FirstAlarmReceiver.class.getName())) {
                // Every day, an hour ago: tomorrow; it rings today, as the broadcast is built.
                assertTrue(alarm.triggerAtTime > now + 22 * HOUR && alarm.triggerAtTime <= now + 24 * HOUR);
                assertEquals("yes", receive(sent).getStringExtra("extra"));
            } else {
                assertEquals(SecondAlarmReceiver.class.getName(), sent.getComponent().getClassName());
                // Within a minute because nextTime drops the seconds and milliseconds.
                assertTrue(Math.abs(alarm.triggerAtTime - target.getTimeInMillis()) < 60_000);
            }
        }
    }

    @Test
    public void bootSkipsDisabledAlarmAndKeepsSecondOnItsReceiver() {
        List<ScheduledAlarm> scheduled = boot(json(false, false, days(null), in(HOUR)),
                json(true, true, new boolean[7], in(HOUR)));
        assertEquals(1, scheduled.size());
        assertEquals(0, scheduled.get(0).interval);
        assertEquals(SecondAlarmReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmForTodayOrOneShotStartsRingService() {
        AlarmDTO today = JsonUtil.fromJson(json(true, false, days(Calendar.getInstance()), in(0)), AlarmDTO.class);
        // The alarm goes in as an AlarmDTO extra here and as alarmJson below; both reach
        // RingPlayService as alarmDTO.
        Intent started = receive(new Intent().putExtra("extra", "yes").putExtra("alarmDTO", today));
        assertEquals(RingPlayService.class.getName(), started.getComponent().getClassName());
        assertEquals("yes", started.getStringExtra("extra"));
        assertEquals(today, started.getSerializableExtra("alarmDTO"));

        started = receive(new Intent().putExtra("extra", "yes")
                .putExtra("alarmJson", json(true, true, new boolean[7], in(0))));
        assertTrue(((AlarmDTO) started.getSerializableExtra("alarmDTO")).isOneShot());
    }

    @Test
    public void disabledOtherDayOrMissingAlarmStartsNothing() {
        assertNull(receive(new Intent().putExtra("extra", "yes")
                .putExtra("alarmJson", json(false, false, days(null), in(0)))));
        // Its only repeat day is tomorrow, so nothing rings today.
        assertNull(receive(new Intent().putExtra("extra", "yes")
                .putExtra("alarmJson", json(true, false, days(in(24 * HOUR)), in(0)))));
        // Without any alarm extra, no service starts.
        assertNull(receive(new Intent().putExtra("extra", "yes")));
    }
}
