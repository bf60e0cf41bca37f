/*
 * A holder for one static field only; the class extends nothing, so it cannot be started as a
 * screen.
 */
package com.talverel.dev.voicedubmaker.Extractvideomp3;

import android.app.Activity;

/**
 * Named only through instance in the finish lists; nothing starts this screen, so it stays null.
 */
public class ExtractAudioActivity {

    public static Activity instance;
}
