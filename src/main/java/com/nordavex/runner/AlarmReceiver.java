/*
 * Sends the location periodically. setAlarm schedules a repeating wake-up broadcast to this
 * receiver. Each delivery calls SendLocationUtil only while MainActivity.isShiftActive is true,
 * and cancelAlarm stops the schedule.
 */
package com.nordavex.runner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordavex.utils.SendLocationUtil;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Static, so cancelAlarm on any instance cancels the alarm set through another. Before
     * setAlarm runs, both fields are null and cancelAlarm does nothing.
     */
    static AlarmManager alarmManager;
    static PendingIntent alarmIntent;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainActivity.isShiftActive) {
            new SendLocationUtil(context).sendLocationManually();
        }
    }

    public void setAlarm(Context context, long timer_time) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first broadcast comes one interval from now, then one every interval. For example,
        // timer_time 60000 fires after one minute and then each minute, waking the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timer_time, timer_time, alarmIntent);
    }

    public void cancelAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }
}
