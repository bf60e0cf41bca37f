/*
 * Drives AudioPreviewActivity under Robolectric with a 3-second audio file passed as the
 * "audiopath" extra. It then checks the labels, the play and pause buttons, the elapsed-time text,
 * and the delete, back, My Work and Home rows. Before each test, shadow media players are set to
 * report a 3000 ms duration and to treat wrong-state calls as a device would, so a call on a
 * released or unprepared player shows up in the test. Time moves only by running the paused main
 * looper forward. APPHelper.previewFlag is a static shared across tests, so each test that depends
 * on it sets it first.
 */
package com.talverel.dev.voicedubmaker.Extractvideomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.MyWorkActivity;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void playersLike3sMediaOnADevice() {
        // Every data source reports a 3000 ms duration and no preparation delay, so the player
        // prepares at once and "00:03" is the expected end time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Replaces the default silent handling of wrong-state calls with device-like handling, for
        // every player created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
    }

    private File voice() throws Exception {
        // From this file name the name label is expected to read "voice", without the underscore
        // part or the extension.
        return TestMedia.tone(new File(app.getCacheDir(), "voice_1700.m4a"), 3);
    }

    /**
     * setup() runs create, start and resume, so the screen is ready for clicks; the controller is
     * returned for the test that must destroy the activity.
     */
    private ActivityController<AudioPreviewActivity> controller(File audio) {
        Intent intent = new Intent(app, AudioPreviewActivity.class).putExtra("audiopath", audio.getPath());
        return Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup();
    }

    private AudioPreviewActivity preview(File audio) {
        return controller(audio).get();
    }

    private static String text(AudioPreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so only delayed messages are left, then counts them; comparing counts after two
     * plays shows whether a second progress updater was posted.
     */
    private static int queued() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    /**
     * Moves the looper clock and runs every message due within that span, which is how playback
     * progress advances here.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheAudioPlayAndPauseSwapTheirButtonsAndPlayAfterTheEndRestarts() throws Exception {
        File audio = voice();
        AudioPreviewActivity activity = preview(audio);
        assertEquals("voice", text(activity, R.id.tv_audioname));
        // The size uses integer division by 1024, so a 48,000-byte file would show "46 KB".
        assertEquals(audio.length() / 1024 + " KB", text(activity, R.id.tv_audiosize));
        assertEquals("00:03", text(activity, R.id.tv_endtime));

        View play = activity.findViewById(R.id.img_play);
        View pause = activity.findViewById(R.id.img_pause);
        play.performClick();
        int pending = queued();
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        advance(1500);
        // The elapsed label uses unpadded minutes and whole seconds: 1500 ms shows "0:1".
        assertEquals("0:1", text(activity, R.id.tv_starttime));

        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, pause.getVisibility());
        // While paused, a further second must not move the label.
        advance(1000);
        assertEquals("0:1", text(activity, R.id.tv_starttime));

        play.performClick();
        assertEquals(pending, queued()); // one progress updater, as after the first play
        // The position was 1.5 s at pause, so 2 more seconds pass the 3 s end and playback
        // completes; the next play starts over, and 1.5 s later the label again reads "0:1".
        advance(2000);
        play.performClick();
        advance(1500);
        assertEquals("0:1", text(activity, R.id.tv_starttime));
    }

    @Test
    public void sizeAbove1000KbShowsInMegabytes() throws Exception {
        File audio = new File(app.getCacheDir(), "big.mp3");
        try (RandomAccessFile file = new RandomAccessFile(audio, "rw")) {
            // 2,500,000 bytes is about 2441 KB, above 1000, so megabytes are shown: 2,500,000 /
            // 1024 / 1024 is about 2.38, shown as "2 MB".
            file.setLength(2_500_000);
        }
        assertEquals("2 MB", text(preview(audio), R.id.tv_audiosize));
    }

    @Test
    public void openedFromMyWorkHidesMyWorkAndDeletesOnlyAfterYes() throws Exception {
        // With the flag set the My Work row must be hidden.
        APPHelper.previewFlag = true;
        File audio = voice();
        AudioPreviewActivity activity = preview(audio);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_mywork).getVisibility());
        View delete = activity.findViewById(R.id.ll_delete);

        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and must leave both the file and the screen in place.
        dialog.findViewById(R.id.rltv_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(audio.exists());
        assertFalse(activity.isFinishing());

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertFalse(audio.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhilePlayingClosesAndLeavesTheReleasedPlayerAlone() throws Exception {
        APPHelper.previewFlag = true;
        AudioPreviewActivity activity = preview(voice());
        activity.findViewById(R.id.img_play).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Lets any queued progress message run after the close; with EMULATE, the later play click
        // and seek stop would surface any call on the released player, so the test passes by not
        // failing.
        advance(100);
        activity.findViewById(R.id.img_play).performClick();
        activity.onStopTrackingTouch(activity.findViewById(R.id.seekBar));
    }

    @Test
    public void withoutTheFlagBackAndDeleteCloseThePreviewToo() throws Exception {
        APPHelper.previewFlag = false;
        AudioPreviewActivity activity = preview(voice());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = preview(voice());
        activity.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnplayableFileLeavesPlayAndSeekHarmless() {
        File audio = new File(app.getCacheDir(), "broken.m4a");
        // Setting the data source for this path throws, so the player never prepares; play and
        // seek must neither throw nor change the play button.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getPath()), new IOException("unsupported"));
        AudioPreviewActivity activity = preview(audio);
        activity.findViewById(R.id.img_play).performClick();
        activity.onStopTrackingTouch(activity.findViewById(R.id.seekBar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_play).getVisibility());
    }

    @Test
    public void myWorkOpensMyWorkAndBothMyWorkAndHomeClose() throws Exception {
        APPHelper.previewFlag = false;
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Replaces the create listener from the @Before method to keep the shadow of the player
        // the activity creates; the one-slot array lets the lambda store it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        ActivityController<AudioPreviewActivity> controller = controller(voice());
        AudioPreviewActivity activity = controller.get();
        activity.findViewById(R.id.img_play).performClick();
        activity.findViewById(R.id.ll_mywork).performClick();
        assertEquals(MyWorkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the screen after playing must have released the player.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

        activity = preview(voice());
        // Home also closes the screen.
        activity.findViewById(R.id.ll_home).performClick();
        assertTrue(activity.isFinishing());
    }
}
