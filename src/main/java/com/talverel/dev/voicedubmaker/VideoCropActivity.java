package com.talverel.dev.voicedubmaker;

import android.app.Activity;

/**
 * Named only through instance in the finish lists; nothing starts this screen, so it stays null.
 */
public class VideoCropActivity {

    public static Activity instance;
}
