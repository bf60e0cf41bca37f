/*
 * Books a ScheduleReceiver alarm for the current moment, so it fires at once. The receiver then
 * re-arms itself every 15 minutes. The time is stored under eveningTriggerExtra with request code
 * 5678. A PendingIntent's identity includes its target class, so this does not match the evening
 * alarm. As with the other services, work is done only in onCreate, START_STICKY asks for a
 * restart, destruction broadcasts "NeverKill", and task removal starts the service again.
 */
package com.talverel.dev.voicedubmaker.firebase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class ScheduleNotifyService extends Service {
    public IBinder onBind(Intent i) {
        return null;
    }

    public ScheduleNotifyService() {
    }

    @Override
    public void onCreate() {
        Log.e("Schedule Service :: ", "Schedule Service Start...");

        // A trigger time of "now" makes the first notification appear right away.
        long triggerTime = System.currentTimeMillis();

        Intent intent = new Intent(this, ScheduleReceiver.class);
        intent.putExtra(FireBaseHelper.eveningTriggerExtra, triggerTime);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE );

        // Drops any pending schedule alarm, so a fresh start restarts the 15-minute chain from
        // now.
        alarmManager.cancel(alarmIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, triggerTime, alarmIntent);
        }

        Log.e("Evening Alarm:", "Evening alarm start...");
    }

    @Override
    public void onDestroy() {
        Log.e("Evening Service :: ", "Evening Service destroyed...");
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
        // A new instance books an immediate alarm again, so each restart posts one notification
        // straight away.
        Intent restartService = new Intent(this, ScheduleNotifyService.class);
        startService(restartService);
    }
}
