/*
 * Robolectric tests of VideoPreviewActivity on a generated 3 s clip passed in the "videourl"
 * extra. preview() sets APPHelper.previewFlag before the activity is created, which decides
 * whether the My Work button is shown. It also stores the clip in the video field that the
 * assertions use. The tests cover playback of the given path, the My Work button, sharing through
 * a chooser, and deletion of the file.
 */
package com.talverel.dev.voicedubmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File video;

    private VideoPreviewActivity preview(boolean fromMyWork) throws Exception {
        // The flag must be set before setup(), because setup() runs the activity's creation, which
        // reads it.
        APPHelper.previewFlag = fromMyWork;
        video = TestMedia.video(new File(app.getCacheDir(), "clip.mp4"), false);
        Intent intent = new Intent(app, VideoPreviewActivity.class).putExtra("videourl", video.getPath());
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheGivenVideoAndMyWorkOpensMyWork() throws Exception {
        VideoPreviewActivity activity = preview(false);
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.preview_videoView));
        assertEquals(video.getPath(), player.getVideoPath());
        // START means the activity called start() on the view, not merely set its path.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        View myWork = activity.findViewById(R.id.btn_mywork);
        assertEquals(View.VISIBLE, myWork.getVisibility());
        myWork.performClick();
        assertEquals(MyWorkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // My Work both opens MyWorkActivity and finishes the preview, so back does not return to
        // it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTheFileThroughAChooser() throws Exception {
        VideoPreviewActivity activity = preview(false);
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void openedFromMyWorkHidesMyWorkAndDeleteRemovesTheFile() throws Exception {
        VideoPreviewActivity activity = preview(true);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_mywork).getVisibility());
        activity.findViewById(R.id.btn_delete).performClick();
        // Delete removes the file on disk itself, not only a list entry, and then closes the
        // screen.
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
    }
}
