/*
 * Inherits all of AlarmReceiver's behaviour unchanged, as a separate receiver class.
 */
package com.lorvozo.rds.alarm;

public class FirstAlarmReceiver extends AlarmReceiver {
}
