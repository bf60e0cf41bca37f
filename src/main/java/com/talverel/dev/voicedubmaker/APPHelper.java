/*
 * Holds static fields that screens write and then read in turn (a picked video, a picked song, the
 * preview flag), plus folder names and formatting helpers. formatSize reads string resources
 * through AdFlags.appContext, so AdFlags.init must have run before it is called.
 */
package com.talverel.dev.voicedubmaker;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

import app.consent.AdFlags;

/**
 * State shared between the screens, the app's folder names and small file helpers.
 */
public final class APPHelper {

    /** The video picked on the home screen, read by change music, mute and record voice. */
    public static String selectedVideoPath;
    /** The song picked in the songs list, read by change music on result 101. */
    public static String selectedAudioPath;
    /** True when a preview was opened from My Work, which hides its my-work button. */
    public static boolean previewFlag;
    public static String rootFolderName = "Voice Dub Maker";
    public static String audioFolderName = "Audio";

    /** Milliseconds as "mm:ss"; 65,000 gives "01:05". */
    public static String formatDuration(long ms) {
        // Integer division drops partial seconds, so 65,999 ms still gives 65 s. Minutes are not
        // capped at 60, so 3,720,000 ms gives "62:00".
        long seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Duration of a media file in milliseconds, 0 when it cannot be read. */
    public static long getDurationMs(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever returns the duration as a decimal string, or null when the file has
            // none; null becomes 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            // This also covers a non-numeric duration, since NumberFormatException is a
            // RuntimeException.
            return 0;
        } finally {
            try {
                // release runs on every path, and a failure inside it is swallowed so it cannot
                // replace the value already being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean deleteFile(Context context, String path) {
        return new File(path).delete();
    }

    /** A file size as whole KB, or whole MB above 1000 KB, as mute and audio preview show it. */
    public static String formatSize(long bytes) {
        long kilobytes = bytes / 1024;
        // For example, 2,097,152 bytes is 2048 KB, which is above 1000, so 2048 / 1024 gives 2 MB.
        // 1,024,000 bytes is exactly 1000 KB and stays in KB.
        if (kilobytes > 1000) {
            return String.format("%s %s", kilobytes / 1024, AdFlags.appContext.getString(R.string.megabyte));
        }
        return String.format("%s %s", kilobytes, AdFlags.appContext.getString(R.string.kilobyte));
    }

    public static String substringAfterLast(String text, String separator) {
        int index = text.lastIndexOf(separator);
        // Uses the last match, so "a.b.mp4" split on "." gives "mp4". A text without the separator
        // gives an empty result.
        return index < 0 ? "" : text.substring(index + separator.length());
    }
}
