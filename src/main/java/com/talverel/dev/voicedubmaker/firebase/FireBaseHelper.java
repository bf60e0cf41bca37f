/*
 * Application class that initialises AdFlags at app start. It also holds the shared schedule,
 * morning 9:30 and evening 20:00, plus the extra keys that services and receivers read and write.
 */
package com.talverel.dev.voicedubmaker.firebase;

import android.app.Application;

import app.consent.AdFlags;

public class FireBaseHelper extends Application {
    public static int morningHour = 9;
    public static int morningMinute = 30;
    public static int eveningHour = 20;
    public static int eveningMinute = 0;
    public static String morningTriggerExtra = "morning_trigger_time";
    public static String eveningTriggerExtra = "evening_trigger_time";

    @Override
    public void onCreate() {
        super.onCreate();
        AdFlags.init(this);
    }
}
