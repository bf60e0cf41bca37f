/*
 * Shows the evening notification when its alarm fires, then books the next alarm one day after the
 * previous trigger, so the daily alarm repeats by chaining. The notification is skipped when
 * AdFlags reports the "REMOVE_ADS" purchase. Any exception while building or posting it is caught
 * and logged, so rescheduling still runs. The next trigger is the incoming extra plus one day, and
 * it is written into the new intent, so each alarm carries the time it was booked for. The text
 * comes from EUGeneralHelper.eveningNotificationText, and a tap opens StartActivity.
 */
package com.talverel.dev.voicedubmaker.firebase;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talverel.dev.voicedubmaker.EUGeneralHelper;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.StartActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.consent.AdFlags;
import androidx.core.app.NotificationCompat;

public class EveningReceiver extends BroadcastReceiver {
    String appName = "";
    String notificationText = "";
    Context context;
    Bitmap largeIcon;
    String channelId;
    /**
     * Holds the incoming trigger time, then that time advanced by one day. It is overwritten on
     * each onReceive.
     */
    long triggerTime = 0;

    @Override
    public void onReceive(Context c, Intent intent) {
        Log.e("Evening Receiver:", "Evening Receiver called!");
        context = c;
        appName = context.getResources().getString(R.string.app_name);
        // This runs before the try block, so an exception from trim() here ends onReceive before
        // the next alarm is booked.
        notificationText = EUGeneralHelper.eveningNotificationText.trim();

        try {
            String title = appName;
            String message = notificationText;
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            // AdFlags is initialised and loaded before the purchase is queried.
            AdFlags.init(context);
            AdFlags.load();
            boolean isPromoStop = AdFlags.isPurchased("REMOVE_ADS");
            if (!isPromoStop) {
                Bitmap bitmap = largeIcon;
                channelId = "FCM Channel";
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

                // From Android O a notification is shown only through a channel. Calling
                // createNotificationChannel again with the same id does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, "Product", importance);
                    notificationChannel.setDescription("Notifications regarding our app");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationManager.createNotificationChannel(notificationChannel);

                    notificationBuilder.setChannelId(channelId);
                }

                Intent notificationIntent = new Intent(context, StartActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // From Lollipop the dedicated status icon is used; older versions fall back to the
                // launcher icon.
                int iconType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_state_notify : R.mipmap.ic_launcher;
                notificationBuilder.setLargeIcon(bitmap);
                notificationBuilder.setSmallIcon(iconType);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setContentIntent(pendingIntent);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id is an int from 0 to 999, so successive notifications usually stack. An id
                // that repeats replaces the earlier notification still showing.
                int id = (int) (0 + Math.random() * 1000);
                notificationManager.notify(id, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Notification:", "Exception in Notification!");
        }

        // When the extra is missing, the current time is used. For example, a trigger at 20:00
        // becomes 20:00 the next day, a step of 86,400,000 ms. Across a daylight-saving change,
        // that step moves the wall-clock time by an hour.
        triggerTime = intent.getLongExtra(FireBaseHelper.eveningTriggerExtra, System.currentTimeMillis());
        Log.e("Evening Trigger Time 1:", String.valueOf(formatTime(triggerTime, "dd-MM-yyyy HH:mm")));
        triggerTime = triggerTime + TimeUnit.DAYS.toMillis(1);
        Log.e("Evening Trigger Time 2:", String.valueOf(formatTime(triggerTime, "dd-MM-yyyy HH:mm")));

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, FireBaseHelper.eveningHour);
        cal.set(Calendar.MINUTE, FireBaseHelper.eveningMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Check we aren't setting it in the past which would trigger it to fire instantly
        if (Calendar.getInstance().after(cal)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent mIntent = new Intent(context, EveningReceiver.class);
        mIntent.putExtra(FireBaseHelper.eveningTriggerExtra, triggerTime);
        // Uses the same request code and target as EveningNotifyService, so this replaces the one
        // evening alarm rather than adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 5678, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From M, setExactAndAllowWhileIdle still fires in Doze. On KitKat to L, setExact is
        // needed because plain set became inexact there. Before KitKat, set is exact, and RTC does
        // not wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, triggerTime, alarmIntent);
        }
        Log.e("Evening Alarm:", "Evening alarm start from receiver...");
    }
    /**
     * Formats epoch milliseconds in the device's default time zone and locale. It is used only for
     * the log lines above.
     */
    private static String formatTime(long dateTime, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateTime);
        return dateFormat.format(date.getTime());
    }
}
