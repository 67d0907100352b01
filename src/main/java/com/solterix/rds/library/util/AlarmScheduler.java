package com.solterix.rds.library.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solterix.rds.library.model.AlarmDTO;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules the stored alarms with AlarmManager. The first alarm goes through the first receiver
 * class and the second through the second one, so their PendingIntents never replace each other.
 */
public class AlarmScheduler {

    private final Context context;

    /**
     * @param alarms the stored alarms; rescheduleAlarms is handed them again, so only the context
     *               is kept.
     */
    public AlarmScheduler(Context context, List<AlarmDTO> alarms) {
        this.context = context;
    }

    /**
     * Schedules each enabled alarm for its next time; a disabled one is skipped.
     */
    public void rescheduleAlarms(Class<?> first, Class<?> second, List<AlarmDTO> alarms) {
        Class<?>[] receivers = {first, second};
        for (int i = 0; i < receivers.length && i < alarms.size(); i++) {
            if (alarms.get(i).isAlarmEnable()) {
                schedule(receivers[i], alarms.get(i));
            }
        }
    }

    private void schedule(Class<?> receiver, AlarmDTO alarm) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra("extra", "yes");
        // Sent as a JSON string: the system cannot read the app's own classes in an extra.
        intent.putExtra("alarmJson", JsonUtil.toJson(alarm));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm.isOneShot()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime(alarm), pendingIntent);
        } else {
            // Rings daily; the receiver lets it through only on the repeat days.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(alarm),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * The next hour:minute still ahead, moved on to the first repeat day for a repeating alarm.
     */
    private long nextTime(AlarmDTO alarm) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        next.set(Calendar.MINUTE, alarm.getMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        boolean[] rep = alarm.getRepDay();
        if (!alarm.isOneShot() && rep != null) {
            // rep runs Monday=0 to Sunday=6; DAY_OF_WEEK runs Sunday=1 to Saturday=7.
            for (int i = 0; i < 6 && !rep[(next.get(Calendar.DAY_OF_WEEK) + 5) % 7]; i++) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return next.getTimeInMillis();
    }
}
