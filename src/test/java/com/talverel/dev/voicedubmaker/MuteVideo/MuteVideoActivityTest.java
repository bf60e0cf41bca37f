/*
 * Tests MuteVideoActivity, which takes its input from APPHelper.selectedVideoPath and strips the
 * sound on convert. A full run must show progress, write a video-only file into the mute folder
 * under the public app folder, and open VideoPreviewActivity with that file's path. A failed or
 * cancelled run must stay on the screen with a toast and leave no output. Storage is mounted
 * before each test, and one test unmounts it to check the fallback folder.
 */
package com.talverel.dev.voicedubmaker.MuteVideo;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MuteVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private MuteVideoActivity convert(File video) {
        APPHelper.selectedVideoPath = video.getPath();
        MuteVideoActivity activity = Robolectric.buildActivity(MuteVideoActivity.class).setup().get();
        activity.findViewById(R.id.btn_convert).performClick();
        return activity;
    }

    /**
     * The public folder named after the app, holding the mute-video subfolder that outputs are
     * expected in.
     */
    private File outputFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(app.getString(R.string.app_name)),
                app.getString(R.string.folder_mute_video));
    }

    @Test
    public void convertWritesTheVideoWithoutSoundShowingProgressAndOpensThePreview() throws Exception {
        File video = TestMedia.video(new File(app.getCacheDir(), "clip.mp4"), true);
        // A 3000 ms duration is the base for the percent, so 1500 ms done would show 50%.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), METADATA_KEY_DURATION, "3000");
        APPHelper.previewFlag = true;
        MuteVideoActivity activity = convert(video);
        // A successful run ends by closing the screen, so the test waits for that.
        TestMedia.waitUntil(activity::isFinishing);
        // Runs UI updates still queued on the main looper, so the dialog shows the last
        // statistics.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress_per);
        // timeMs / 30 equals timeMs * 100 / 3000, rounded: 2040 ms gives 68%.
        assertEquals(Math.round(Config.lastStatistics.timeMs / 30f) + "%", percent.getText().toString());

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File output = new File(preview.getStringExtra("videourl"));
        assertEquals(outputFolder(), output.getParentFile());
        // The output must hold a video stream and no audio stream.
        assertEquals(Arrays.asList("video"), TestMedia.streams(output));
        // A finished run must clear the flag.
        assertFalse(APPHelper.previewFlag);
    }

    @Test
    public void opensWithoutMountedStorageAndPlayAfterTheEndPlaysAgain() throws Exception {
        // With storage unmounted, the mute folder must be created under the app's private
        // directory instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        APPHelper.selectedVideoPath = TestMedia.video(new File(app.getCacheDir(), "clip.mp4"), false).getPath();
        MuteVideoActivity activity = Robolectric.buildActivity(MuteVideoActivity.class).setup().get();
        assertTrue(new File(app.getDir(app.getString(R.string.app_name), 0), app.getString(R.string.folder_mute_video)).isDirectory());

        VideoView video = activity.findViewById(R.id.video);
        // Simulates the end of playback; the play button must then start the video again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        activity.findViewById(R.id.mute_btnPlayVideo).performClick();
        assertTrue(video.isPlaying());
    }

    /** Waits for the toast that ends a run which leaves the screen open without a preview. */
    private static String toastWithoutPreview(MuteVideoActivity activity) throws Exception {
        // A toast marks the end of such a run; the screen must stay open and start nothing.
        TestMedia.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void failedOrCancelledConversionStaysWithoutAPreview() throws Exception {
        File missing = new File(app.getCacheDir(), "missing.mp4");
        assertEquals("Video Creation failed. Please check log for the details.", toastWithoutPreview(convert(missing)));

        // Cleared so the next wait does not stop at the first run's toast.
        ShadowToast.reset();
        MuteVideoActivity cancelled = convert(TestMedia.video(new File(app.getCacheDir(), "clip.mp4"), true));
        // Cancel on the progress dialog stops the run.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel).performClick();
        assertEquals("Command execution cancelled by user.", toastWithoutPreview(cancelled));
        // A cancelled run must not leave a partial file in the mute folder.
        assertEquals(0, outputFolder().list().length);
    }
}
