/*
 * Books the daily evening alarm that broadcasts to EveningReceiver at
 * FireBaseHelper.eveningHour:eveningMinute. All of the scheduling happens in onCreate, so it runs
 * once for each new service instance, and later start commands only return START_STICKY. The alarm
 * intent carries its own trigger time as an extra, and the receiver books the following day from
 * that value. When destroyed, the service sends a "NeverKill" broadcast, and when its task is
 * removed it starts itself again.
 */
package com.talverel.dev.voicedubmaker.firebase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class EveningNotifyService extends Service {
    public IBinder onBind(Intent i) {
        return null;
    }

    public EveningNotifyService() {
    }

    @Override
    public void onCreate() {
        Log.e("Evening Service :: ", "Evening Service Start...");

        // Builds today's evening time. With 20:00, a call at 14:05 gives today at 20:00:00.000,
        // while a call at 21:10 is moved to tomorrow at 20:00 below.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, FireBaseHelper.eveningHour);
        cal.set(Calendar.MINUTE, FireBaseHelper.eveningMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Check we aren't setting it in the past which would trigger it to fire instantly
        if(Calendar.getInstance().after(cal)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        long triggerTime = cal.getTimeInMillis();

        Intent intent = new Intent(this, EveningReceiver.class);
        intent.putExtra(FireBaseHelper.eveningTriggerExtra, triggerTime);
        // Request code 5678 with the EveningReceiver target matches the PendingIntent that
        // EveningReceiver and ReBootReceiver build, so all three address one alarm.
        // FLAG_UPDATE_CURRENT replaces its extra with this trigger time.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE );

        // Drops any alarm already booked for this PendingIntent before booking the new time.
        alarmManager.cancel(alarmIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP wakes the device at the booked time, even when it is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), alarmIntent);
        }

        Log.e("Evening Alarm:", "Evening alarm start...");
    }

    @Override
    public void onDestroy() {
        Log.e("Evening Service :: ", "Evening Service destroyed...");
        // The intent names no component, so only receivers registered for the "NeverKill" action
        // get it.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("NeverKill");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("Task Removed :: ", "Evening Task Removed...");
        // Starting the service again runs onCreate in a new instance, which books the alarm
        // afresh.
        Intent restartService = new Intent(this, EveningNotifyService.class);
        startService(restartService);
    }
}
