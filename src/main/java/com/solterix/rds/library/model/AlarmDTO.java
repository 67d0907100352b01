package com.solterix.rds.library.model;

import java.io.Serializable;

/**
 * A wake-up alarm: whether it is on, the time it rings, and either its repeat days or that it
 * rings once. It is stored as JSON in the settings and travels with the alarm broadcast.
 */
public class AlarmDTO implements Serializable {

    private boolean alarmEnable;
    private boolean oneShot;
    /** Repeat days, Monday=0 through Sunday=6. */
    private boolean[] repDay;
    private int hour;
    private int minute;

    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    public boolean isOneShot() {
        return oneShot;
    }

    public boolean[] getRepDay() {
        return repDay;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
