/*
 * Re-books both daily alarms after the device boots, since AlarmManager alarms do not survive a
 * reboot. Each alarm is built exactly as the notify services build it. The morning alarm goes to
 * MorningReceiver with request code 1234, and the evening alarm goes to EveningReceiver with 5678.
 * Each trigger time is also stored as the intent extra that the receivers chain from. Other
 * broadcast actions are ignored.
 */
package com.talverel.dev.voicedubmaker.firebase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class ReBootReceiver extends BroadcastReceiver {
    Context context = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // getAction() is dereferenced, so the intent must carry an action. A time already past
        // today is moved to tomorrow below, so a boot at 10:00 books the morning alarm for 09:30
        // the next day.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, FireBaseHelper.morningHour);
            cal.set(Calendar.MINUTE, FireBaseHelper.morningMinute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Check we aren't setting it in the past which would trigger it to fire instantly
            if(Calendar.getInstance().after(cal)) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            long triggerTime = cal.getTimeInMillis();

            Intent intent1 = new Intent(this.context, MorningReceiver.class);
            intent1.putExtra(FireBaseHelper.morningTriggerExtra, triggerTime);
            // Matching request code and target let this replace any morning alarm booked
            // elsewhere.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this.context, 1234, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC, triggerTime, alarmIntent);
            }


            // Same steps for the evening time. A boot at 19:00 books 20:00 the same day.
            Calendar cal1 = Calendar.getInstance();
            cal1.set(Calendar.HOUR_OF_DAY, FireBaseHelper.eveningHour);
            cal1.set(Calendar.MINUTE, FireBaseHelper.eveningMinute);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);

            // Check we aren't setting it in the past which would trigger it to fire instantly
            if(Calendar.getInstance().after(cal1)) {
                cal1.add(Calendar.DAY_OF_MONTH, 1);
            }
            long triggerTime1 = cal1.getTimeInMillis();

            Intent intent2 = new Intent(this.context, EveningReceiver.class);
            intent2.putExtra(FireBaseHelper.eveningTriggerExtra, triggerTime1);
            // Request code 5678 with EveningReceiver matches the evening alarm built by
            // EveningNotifyService and EveningReceiver.
            PendingIntent alarmIntent1 = PendingIntent.getBroadcast(this.context, 5678, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager1 = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager1.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(), alarmIntent1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager1.setExact(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(), alarmIntent1);
            } else {
                alarmManager1.set(AlarmManager.RTC, cal1.getTimeInMillis(), alarmIntent1);
            }
        }
    }
}
