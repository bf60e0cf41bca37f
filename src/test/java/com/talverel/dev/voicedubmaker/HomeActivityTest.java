/*
 * Checks HomeActivity's three action buttons. Each must start a pick of a video from the media
 * store. When the pick returns, the chosen content Uri is looked up through a fake provider for
 * its file path, stored in APPHelper.selectedVideoPath, and the button's own screen is started. A
 * cancelled pick, or a Uri with no row, must start nothing and leave the path unset.
 */
package com.talverel.dev.voicedubmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talverel.dev.voicedubmaker.ChangeMusic.ChangeVideoMusicActivity;
import com.talverel.dev.voicedubmaker.MuteVideo.MuteVideoActivity;
import com.talverel.dev.voicedubmaker.RecordingVideo.RecordVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final String VIDEO = "/sdcard/DCIM/clip.mp4";
    /**
     * Content Uri for row id 7 in the external video table, the only row VideoStore answers.
     */
    private static final Uri ROW = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7");

    /** The media store's video table: row 7 is VIDEO, no other row exists. */
    public static class VideoStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the _data column is offered, whatever projection is asked for; any Uri other
            // than ROW gets an empty cursor, which is how the id 8 case fails.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            if (uri.equals(ROW)) {
                cursor.addRow(new Object[]{VIDEO});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private HomeActivity start() {
        // The "media" authority is the one MediaStore Uris carry, so the activity's queries land
        // here instead of in the framework provider.
        Robolectric.setupContentProvider(VideoStore.class, "media");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Clicks the button and answers its pick with the given Uri; returns the screen opened, if any. */
    private static Intent pick(Activity activity, int button, int resultCode, Uri video) {
        activity.findViewById(button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Answers the pick as if the user had chosen the given Uri, then returns whatever the
        // result handler started, or null if nothing.
        shadowOf(activity).receiveResult(pick, resultCode, new Intent().setData(video));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonPicksAVideoAndOpensItsScreenWithThePath() {
        HomeActivity activity = start();
        int[] buttons = {R.id.btn_change_music, R.id.btn_mute_video, R.id.btn_record_voice};
        Class<?>[] screens = {ChangeVideoMusicActivity.class, MuteVideoActivity.class, RecordVideoActivity.class};
        Intent opened = null;
        for (int i = 0; i < 3; i++) {
            // Cleared before each button so each pass proves that this button wrote the path
            // itself.
            APPHelper.selectedVideoPath = null;
            opened = pick(activity, buttons[i], Activity.RESULT_OK, ROW);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(VIDEO, APPHelper.selectedVideoPath);
        }
        // Checked only for the last screen: the extra holds the file name of VIDEO without its
        // folders.
        assertEquals("clip.mp4", opened.getStringExtra("Filename"));
    }

    @Test
    public void cancelledOrUnknownPickOpensNothing() {
        HomeActivity activity = start();
        APPHelper.selectedVideoPath = null;
        // A cancelled result must open nothing even though ROW is valid.
        assertNull(pick(activity, R.id.btn_mute_video, Activity.RESULT_CANCELED, ROW));
        assertNull(pick(activity, R.id.btn_mute_video, Activity.RESULT_OK,
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "8")));
        // Row 8 has no data, so a toast is shown and the path stays null.
        assertEquals("This video cannot be opened.", ShadowToast.getTextOfLatestToast());
        assertNull(APPHelper.selectedVideoPath);
    }
}
