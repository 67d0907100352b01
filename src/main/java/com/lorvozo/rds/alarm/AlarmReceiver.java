/*
 * On boot, rebuilds the alarm schedule from the stored alarms. Any other broadcast with extras is
 * read as a single alarm firing: the alarm arrives as a serializable extra, or as JSON if that is
 * absent. When the alarm is enabled and is either one-shot or flagged for today's weekday,
 * RingPlayService is started with the alarm and the "extra" state. calSet caches the time of the
 * first weekday check, so later checks on the same receiver instance reuse that moment.
 */
package com.lorvozo.rds.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvozo.rds.settings.AppSettings;
import com.solterix.rds.library.model.AlarmDTO;
import com.solterix.rds.library.util.AlarmScheduler;
import com.solterix.rds.library.util.DateUtil;
import com.solterix.rds.library.util.JsonUtil;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    protected static final String TAG = "AlarmReceiver";
    /**
     * Null until getCalSet first runs, then fixed for the life of this receiver instance.
     */
    private Calendar calSet;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                Log.d(TAG, "Boot Received ");
                AlarmScheduler alarmScheduler = new AlarmScheduler(context, AppSettings.loadAlarms(context));
                // Stored alarms are loaded again here, and both receiver subclasses are handed to
                // the scheduler as the classes to reschedule with.
                alarmScheduler.rescheduleAlarms(FirstAlarmReceiver.class, SecondAlarmReceiver.class, AppSettings.loadAlarms(context));
            } else if (intent.getExtras() != null) {
                String state = intent.getExtras().getString("extra");
                if (state != null) {
                    Log.d(TAG, "In the receiver with " + state);
                } else {
                    // A missing state becomes "no", which RingPlayService treats as "do not ring".
                    state = "no";
                }
                AlarmDTO alarmDTO = (AlarmDTO) intent.getExtras().getSerializable("alarmDTO");
                if (alarmDTO == null) {
                    Log.d(TAG, "alarmDTO is null try to parse alarm as json...");
                    String alarmJson = intent.getExtras().getString("alarmJson");
                    if (alarmJson != null) {
                        // JSON is only the fallback when no serialized alarm object came with the
                        // intent.
                        alarmDTO = JsonUtil.fromJson(alarmJson, AlarmDTO.class);
                    } else {
                        Log.w(TAG, "parsing alarm as json failed...");
                    }
                }

                if (alarmDTO == null || !alarmDTO.isAlarmEnable()) {
                    Log.e(TAG, "no alarm...");
                } else if (checkIfNotificate(alarmDTO.getRepDay()) || alarmDTO.isOneShot()) {
                    Intent serviceIntent = new Intent(context, RingPlayService.class);
                    serviceIntent.putExtra("extra", state);
                    serviceIntent.putExtra("alarmDTO", alarmDTO);
                    context.startService(serviceIntent);
                }
            }
        }
    }

    private Calendar getCalSet() {
        if (calSet == null) {
            calSet = Calendar.getInstance();
            Log.d("ALARM",DateUtil.format(calSet.getTime(),"dd-MM-yyyy:HH:mm"));
        }

        return calSet;
    }

    /**
     * Maps Calendar's weekday onto an array that starts at Monday, so Monday reads rep[0] and
     * Sunday (Calendar.SUNDAY, value 1) reads rep[6]; for example, a Wednesday reads rep[2]. A
     * non-null rep must therefore hold at least seven entries.
     */
    private boolean checkIfNotificate(boolean[] rep) {
        // An alarm with no repeat days never matches a weekday, so only the one-shot check can
        // start it.
        if (rep == null) return false;
        boolean result = false;
        int dayOfWeek = getCalSet().get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                result = rep[0];
                break;
            case Calendar.TUESDAY:
                result = rep[1];
                break;
            case Calendar.WEDNESDAY:
                result = rep[2];
                break;
            case Calendar.THURSDAY:
                result = rep[3];
                break;
            case Calendar.FRIDAY:
                result = rep[4];
                break;
            case Calendar.SATURDAY:
                result = rep[5];
                break;
            case Calendar.SUNDAY:
                result = rep[6];
                break;
            default:
                break;
        }
        return result;
    }
}
