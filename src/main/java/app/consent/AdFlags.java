/*
 * Stores boolean ad and purchase switches in a private SharedPreferences file named "ad_flags".
 * init(Context) must run once before anything else. It keeps the application context, which the
 * no-argument init, load and getInstance reuse to reopen the same file. Every reader and put goes
 * through the preferences that init opens, and all the boolean readers return the same stored
 * value for a key.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad and purchase switches (REMOVE_ADS, EEA_USER, ADS_CONSENT_SET, SHOW_NON_PERSONALIZE_ADS,
 * GOOGLE_PLAY_STORE_USER_ONLY), kept in SharedPreferences. An unset switch reads false.
 */
public final class AdFlags {

    /** The application context, handed over by FireBaseHelper when the app starts. */
    public static Context appContext;
    private static SharedPreferences preferences;
    private static final AdFlags instance = new AdFlags();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // MODE_PRIVATE limits the file to this app. Calling init again returns the same
        // preferences for this name, so repeated init calls point at one shared store.
        preferences = appContext.getSharedPreferences("ad_flags", Context.MODE_PRIVATE);
    }

    public static void init() {
        init(appContext);
    }

    public static void load() {
        init();
    }

    public static AdFlags getInstance() {
        init();
        return instance;
    }

    public static boolean get(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key) {
        return get(key);
    }

    public static boolean isEnabled(String key) {
        return get(key);
    }

    public static boolean isSet(String key) {
        return get(key);
    }

    public static boolean isPurchased(String key) {
        return get(key);
    }

    public static void put(String key, boolean value) {
        // apply writes to disk in the background, but the in-memory map changes at once, so a get
        // straight after a put already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
