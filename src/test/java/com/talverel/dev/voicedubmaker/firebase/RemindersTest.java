/*
 * Robolectric tests of the reminder alarms and notifications. The services and boot receiver book
 * RTC_WAKEUP alarms for 9:30 and 20:00, checked through the AlarmManager shadow. Each receiver
 * posts a notification and books its next alarm from the trigger time in its intent extra.
 * alarms() and notifications() read shadow state afresh on each call, so they reflect every
 * booking and post made so far in the test. AdFlags REMOVE_ADS is set in one test to show that
 * rebooking still happens.
 */
package com.talverel.dev.voicedubmaker.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.consent.AdFlags;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is a fixed millisecond value passed as the trigger-time extra, so the next booking can
     * be checked exactly, as T plus one day or plus 15 minutes.
     */
    private static final long T = 1_700_000_000_000L;

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    /** The alarm is at hour:minute, later than now and no more than a day ahead. */
    private static void assertNext(ScheduledAlarm alarm, int hour, int minute, Class<?> receiver) {
        Calendar at = Calendar.getInstance();
        // Hour and minute are read in the default time zone, the same one the scheduling code is
        // expected to use.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        // The next alarm must be strictly in the future and at most 24 h away, for example
        // tomorrow's 9:30 when today's has passed.
        assertTrue(ahead > 0 && ahead <= TimeUnit.DAYS.toMillis(1));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(receiver.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Two alarms: the morning one at 9:30 and the evening one at 20:00, each the next to come. */
    private void assertMorningAndEvening() {
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Hour 9 identifies the morning alarm, and any other hour must then be the evening one
            // at 20:00.
            if (at.get(Calendar.HOUR_OF_DAY) == 9) {
                assertNext(alarm, 9, 30, MorningReceiver.class);
            } else {
                assertNext(alarm, 20, 0, EveningReceiver.class);
            }
        }
    }

    @Test
    public void servicesBookMorningAndEvening() {
        Robolectric.setupService(MorningNotifyService.class);
        Robolectric.setupService(EveningNotifyService.class);
        assertMorningAndEvening();
    }

    @Test
    public void receiverPostsAndBooksTheNextDay() {
        new MorningReceiver().onReceive(app,
                new Intent(app, MorningReceiver.class).putExtra(FireBaseHelper.morningTriggerExtra, T));
        assertEquals(1, notifications());
        // The next alarm is T plus exactly one day, taken from the extra rather than from the
        // current time.
        assertEquals(T + TimeUnit.DAYS.toMillis(1), alarms().get(0).triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);

        AdFlags.put("REMOVE_ADS", true);
        new EveningReceiver().onReceive(app,
                new Intent(app, EveningReceiver.class).putExtra(FireBaseHelper.eveningTriggerExtra, T));
        // With REMOVE_ADS set, the notification count does not grow, yet the evening alarm is
        // still booked beside the morning one.
        assertEquals(1, notifications());
        assertEquals(2, alarms().size());
    }

    @Test
    public void bootBooksBothAndRestartStartsBoth() {
        new ReBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertMorningAndEvening();

        // Receiving "NeverKill" restarts both services, morning first.
        new RestartReceiver().onReceive(app, new Intent("NeverKill"));
        assertEquals(MorningNotifyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EveningNotifyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scheduleRebooksEveryFifteenMinutes() {
        Robolectric.setupService(ScheduleNotifyService.class);
        assertEquals(ScheduleReceiver.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        new ScheduleReceiver().onReceive(app,
                new Intent(app, ScheduleReceiver.class).putExtra(FireBaseHelper.eveningTriggerExtra, T));
        assertEquals(1, notifications());
        // The repeat is T plus exactly 15 minutes.
        assertEquals(T + TimeUnit.MINUTES.toMillis(15), alarms().get(0).triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);
    }
}
