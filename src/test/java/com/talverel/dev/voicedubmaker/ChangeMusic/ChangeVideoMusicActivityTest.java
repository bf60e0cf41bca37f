/*
 * End-to-end Robolectric tests of the change music screen using real media files made by
 * TestMedia. The outputs of apply and save are real files, checked with the ffprobe and mkfifo
 * command-line tools, so both must be installed on the test machine. setUp makes ShadowMediaPlayer
 * report 20 s for the song and 3 s for every other source, which sets the lengths the screen works
 * with. open stores the video path in APPHelper before building the screen. pickSong replays the
 * songs-list hand-off the way SongsAdapter performs it.
 */
package com.talverel.dev.voicedubmaker.ChangeMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.Music.SongsListActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ChangeVideoMusicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;
    private File song;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "media");
        song = new File(dir, "song.m4a");
        DataSource songSource = DataSource.toDataSource(song.getPath());
        // Matching is by DataSource equality, so only the song opened by this exact path reports
        // 20,000 ms; the video, or any other path, reports 3,000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(songSource) ? 20_000 : 3_000, 0));
    }

    private static ChangeVideoMusicActivity open(File video) {
        // Set before buildActivity, because the screen reads the path from this static field
        // during setup.
        APPHelper.selectedVideoPath = video.getPath();
        return Robolectric.buildActivity(ChangeVideoMusicActivity.class).setup().get();
    }

    /** Opens the songs list and hands the song back as its adapter does on a tap. */
    private static void pickSong(ChangeVideoMusicActivity activity, File song) {
        activity.findViewById(R.id.btn_selectsong).performClick();
        // getNextStartedActivity removes the intent from the queue, so later checks see only
        // activities started after the pick.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongsListActivity.class.getName(), pick.getComponent().getClassName());
        // Written before receiveResult, in the same order SongsAdapter uses before finishing, so
        // the screen's result handler finds the path.
        APPHelper.selectedAudioPath = song.getPath();
        // Null data matches what SongsAdapter returns alongside RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
    }

    private File[] saved() {
        // Lists only ChangeMusic_*.mp4 outputs in the app's public folder; listFiles returns null
        // when that folder does not exist.
        return new File(Environment.getExternalStoragePublicDirectory(app.getString(R.string.app_name)),
                app.getString(R.string.folder_change_music)).listFiles((d, name) -> name.matches("ChangeMusic_.*\\.mp4"));
    }

    private static double seconds(File file) throws Exception {
        // With these options ffprobe prints only the container duration in seconds as one bare
        // number, which parseDouble reads.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void songFromTheRangeStartIsTrimmedToTheVideoAndSavedWithIt() throws Exception {
        File video = TestMedia.video(new File(dir, "clip.mp4"), false);
        TestMedia.tone(song, 20);
        ChangeVideoMusicActivity activity = open(video);
        // A shadow player prepared on the video path reports 3,000 ms.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The VideoView's prepared listener is fired by hand with that player.
        shadowOf((VideoView) activity.findViewById(R.id.change_videoView)).getOnPreparedListener().onPrepared(player);
        pickSong(activity, song);

        // A touch mid-bar moves the 3 s window over the 20 s song to 7..10 s.
        View range = activity.findViewById(R.id.audio_seek);
        shadowOf(Looper.getMainLooper()).idle(); // lays out the range bar, shown with the song
        // Half the bar is 10 s of the 20 s song, and the asserted start of 7 s is the video's 3 s
        // before that point.
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, range.getWidth() / 2f, 0, 0));
        assertEquals("00:00:07", ((TextView) activity.findViewById(R.id.adtxtstart)).getText().toString());

        // Apply runs asynchronously, so the test waits for its progress dialog to close rather
        // than checking at once.
        activity.findViewById(R.id.button_apply).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestMedia.waitUntil(() -> !progress.isShowing());
        // The trimmed song matches the 3 s video within 0.1 s and is written to a fixed folder and
        // name in public storage.
        assertEquals(3.0, seconds(new File(Environment.getExternalStoragePublicDirectory(
                "Change Video Background Music"), ".TrimAudio/Trim_audio.m4a")), 0.1);
        // The preview plays the trimmed song from its beginning, not from 7 s again.
        shadowOf((VideoView) activity.findViewById(R.id.change_videoView)).getOnPreparedListener().onPrepared(player);
        assertEquals(0, shadowOf(activity.audioPlayer).getPendingSeek());

        // Save also runs asynchronously, and the preview being started is how the test learns it
        // has finished.
        activity.findViewById(R.id.txt_save).performClick();
        TestMedia.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), preview.getStringExtra("videourl"));
        // The saved file holds a video stream followed by an audio stream, so the song was added
        // to the picked video.
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(saved[0]));
        // After handing off to the preview, the change music screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithoutASongWarnsAndWithOneThatIsNotAudioFails() throws Exception {
        ChangeVideoMusicActivity activity = open(TestMedia.video(new File(dir, "clip.mp4"), false));
        // With no song picked, save only shows a warning toast and creates no progress dialog.
        activity.findViewById(R.id.txt_save).performClick();
        assertEquals("please Select Audio File", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The pick accepts this plain-text file by its path; the failure only shows once the media
        // run reads it.
        Files.write(song.toPath(), "not audio".getBytes());
        pickSong(activity, song);
        activity.findViewById(R.id.txt_save).performClick();
        TestMedia.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video Creation failed. Please check log for the details.", ShadowToast.getTextOfLatestToast());
        // A failed run leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSongThePlayerCannotOpenLeavesPlayHarmlessAndApplyFails() throws Exception {
        // Makes the shadow player throw when it is given this song's path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getPath()), new IOException("unsupported"));
        ChangeVideoMusicActivity activity = open(TestMedia.video(new File(dir, "clip.mp4"), false));
        Files.write(song.toPath(), "not audio".getBytes());
        pickSong(activity, song);
        activity.findViewById(R.id.btnPlayAudio).performClick();
        // Play leaves audioPlayer null instead of throwing when the player cannot open the song.
        assertNull(activity.audioPlayer);

        // Apply still starts the run on the unreadable song and ends with the generic failure
        // toast.
        activity.findViewById(R.id.button_apply).performClick();
        TestMedia.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video Creation failed. Please check log for the details.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsTheRunAndDeletesThePartialVideo() throws Exception {
        // The video comes through a pipe the test holds open, so ffmpeg, its output begun, waits
        // for more until cancelled.
        File clip = TestMedia.video(new File(dir, "clip.nut"), false);
        // mkfifo creates a named pipe, and an exit code of 0 means it was made.
        File pipe = new File(dir, "pipe.nut");
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        CountDownLatch done = new CountDownLatch(1);
        // The feeder writes the whole clip and then blocks on the latch, keeping the pipe's write
        // end open so its reader never sees end of input.
        Thread feeder = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                out.write(Files.readAllBytes(clip.toPath()));
                done.await();
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so a feeder still blocked at the end cannot keep the JVM alive.
        feeder.setDaemon(true);
        feeder.start();
        TestMedia.tone(song, 20);
        // The pipe path is opened as the video, and the shadow player reports the default 3 s for
        // it.
        ChangeVideoMusicActivity activity = open(pipe);
        pickSong(activity, song);

        activity.findViewById(R.id.txt_save).performClick();
        // The output file appears once writing has begun; its path is kept so its deletion can be
        // checked.
        TestMedia.waitUntil(() -> saved().length == 1);
        File partial = saved()[0];
        // The cancel control is a view inside the progress dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel).performClick();
        // The feeder is released only after cancel, so the run stays blocked up to that point;
        // closing the pipe then ends any read still waiting.
        done.countDown();
        TestMedia.waitUntil(() -> "Command execution cancelled by user.".equals(ShadowToast.getTextOfLatestToast()));
        // Cancel removes the partly written output and closes the dialog, while the screen stays
        // open.
        assertFalse(partial.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
