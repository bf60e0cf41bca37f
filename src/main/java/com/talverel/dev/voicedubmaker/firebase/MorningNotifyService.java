/*
 * Books the daily morning alarm that broadcasts to MorningReceiver at
 * FireBaseHelper.morningHour:morningMinute. Scheduling runs only in onCreate, so each new instance
 * books once, and onStartCommand just asks to be restarted with START_STICKY. The trigger time
 * travels in the intent extra, and MorningReceiver adds a day to it to book the next alarm. On
 * destroy the service sends a "NeverKill" broadcast, and on task removal it starts itself again.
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

public class MorningNotifyService extends Service {
    public IBinder onBind(Intent i) {
        return null;
    }

    public MorningNotifyService() {
    }

    @Override
    public void onCreate() {
        Log.e("Morning Service :: ", "Morning Service Start...");

        // With the default 9:30, a call at 08:00 gives today at 09:30:00.000, while a call at
        // 10:00 rolls to tomorrow at 09:30.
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

        Intent intent = new Intent(this, MorningReceiver.class);
        intent.putExtra(FireBaseHelper.morningTriggerExtra, triggerTime);
        // Request code 1234 with the MorningReceiver target matches the PendingIntent built in
        // MorningReceiver and ReBootReceiver, so they all address one morning alarm.
        // FLAG_UPDATE_CURRENT refreshes its extra.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE );

        // Clears any morning alarm already booked before booking the new time.
        alarmManager.cancel(alarmIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP wakes the device at the booked time, even when it is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, triggerTime, alarmIntent);
        }

        Log.e("Morning Alarm:", "Morning alarm start...");
    }

    @Override
    public void onDestroy() {
        Log.e("Morning Service :: ", "Morning Service destroyed...");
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
        Log.e("Task Removed :: ", "Morning Task Removed...");
        // The restart creates a new instance, whose onCreate books the alarm again.
        Intent restartService = new Intent(this, MorningNotifyService.class);
        startService(restartService);
    }
}
