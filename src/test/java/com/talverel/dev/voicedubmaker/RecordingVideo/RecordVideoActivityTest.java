/*
 * Robolectric tests of RecordVideoActivity, which records the microphone over a muted clip and
 * merges both into one video on Save. record() points APPHelper.selectedVideoPath at a generated
 * silent clip (so ffmpeg must be on the PATH), builds the activity, fixes the VideoView duration
 * and taps Record. advance() moves the paused main looper's clock, which drives the activity's
 * timer. The tests read the activity's fields videoView, mediaRecorder, audioPath and recordDir
 * directly. Failures are observed as toasts, and success as the started VideoPreviewActivity.
 */
package com.talverel.dev.voicedubmaker.RecordingVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.TestMedia;
import com.talverel.dev.voicedubmaker.VideoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        // Mounted storage makes recordDir the public folder checked after saving. The
        // denied-microphone test overrides this to reach the private fallback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The screen on a 3 s silent clip, recording after a tap on Record. */
    private RecordVideoActivity record() throws Exception {
        APPHelper.selectedVideoPath = TestMedia.video(new File(app.getCacheDir(), "clip.mp4"), false).getPath();
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        // The duration is set before Record is tapped because the recorder's max duration must
        // equal it (3000 ms, asserted in the first test).
        shadowOf(activity.videoView).setDuration(3000);
        activity.findViewById(R.id.record_btn_record).performClick();
        return activity;
    }

    private static void advance(long ms) {
        // idleFor runs every task posted to the main looper that falls due within the given span,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void recordsTheVoiceForTheClipThenSaveMergesThemAndOpensThePreview() throws Exception {
        RecordVideoActivity activity = record();
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(3000, recorder.getMaxDuration());
        assertEquals(activity.audioPath, recorder.getOutputPath());
        assertTrue(activity.videoView.isPlaying());
        // A fresh player with full volume is handed to the activity's prepared listener; both
        // channels reading 0 afterwards shows the clip is played muted.
        MediaPlayer clip = new MediaPlayer();
        clip.setVolume(1, 1);
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(clip);
        assertEquals(0f, shadowOf(clip).getLeftVolume() + shadowOf(clip).getRightVolume(), 0f);
        // A real 3 s AAC file at audioPath gives the merge on Save an audio input. Without it,
        // saving fails, as the second test shows.
        TestMedia.tone(new File(activity.audioPath), 3);

        View save = activity.findViewById(R.id.txt_save);
        // Save stays hidden at 3000 ms but appears by 4000 ms, by which point the recorder has
        // also been released.
        advance(3000);
        assertEquals(View.GONE, save.getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // Setting the flag to true lets the final assertion prove that a successful save clears
        // it.
        APPHelper.previewFlag = true;
        save.performClick();
        // The merge completes asynchronously, so the main looper is polled until the activity
        // finishes.
        TestMedia.waitUntil(activity::isFinishing);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File output = new File(preview.getStringExtra("videourl"));
        // The output must land in <public dir>/<app_name string>/<folder_record_video string>, the
        // same folder MyWorkActivityTest lists.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(app.getString(R.string.app_name)),
                app.getString(R.string.folder_record_video)), output.getParentFile());
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(output));
        assertFalse(APPHelper.previewFlag);
    }

    /** Saves after the timer, cancelling at once if asked; the run must end in a toast, no preview. */
    private String save(RecordVideoActivity activity, boolean cancel) throws Exception {
        // 4000 ms is past the point where the first test shows Save becoming visible.
        advance(4000);
        activity.findViewById(R.id.txt_save).performClick();
        if (cancel) {
            // The latest dialog is the one Save opened, and its rl_cancel is clicked before the
            // merge can finish.
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel).performClick();
        }
        // Either outcome is reported only by a toast, so polling waits for any toast text to
        // appear.
        TestMedia.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveWithoutARecordingFailsAndACancelledSaveLeavesNoFile() throws Exception {
        assertEquals("Video Creation failed. Please check log for the details.", save(record(), false));

        // The toast from the first run is cleared so that save() waits for the second run's own
        // toast.
        ShadowToast.reset();
        RecordVideoActivity activity = record();
        TestMedia.tone(new File(activity.audioPath), 3);
        assertEquals("Command execution cancelled by user.", save(activity, true));
        // A cancelled merge must leave recordDir with no entries, partial output included.
        assertEquals(0, activity.recordDir.list().length);
    }

    /** A microphone that the app may not use, as without the permission on a device. */
    @Implements(MediaRecorder.class)
    public static class ShadowDeniedMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void setAudioSource(int source) {
            throw new RuntimeException("setAudioSource failed.");
        }
    }

    @Test
    @Config(shadows = ShadowDeniedMicrophone.class)
    public void aRecordingThatCannotStartBringsRecordBackEvenWithoutMountedStorage() throws Exception {
        // With storage unmounted, recordDir falls back to the app-private
        // getDir(app_name)/folder_record_video and must still be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RecordVideoActivity activity = record();
        assertEquals(new File(app.getDir(app.getString(R.string.app_name), 0), app.getString(R.string.folder_record_video)),
                activity.recordDir);
        assertTrue(activity.recordDir.isDirectory());
        // A failed start puts the screen back to idle: Record is shown again and the recording
        // label is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_btn_record).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_recording).getVisibility());
    }

    @Test
    public void backWhileRecordingReleasesTheMicrophoneAndStopsTheTimer() throws Exception {
        RecordVideoActivity activity = record();
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // After back is pressed, running past the 4000 ms point must not show Save, so the timer's
        // pending work has been removed.
        advance(4000);
        assertEquals(View.GONE, activity.findViewById(R.id.txt_save).getVisibility());
    }
}
