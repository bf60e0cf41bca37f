/*
 * Robolectric tests of MyWorkActivity, which lists the files of one output folder per tab and
 * opens a preview when a row is tapped. place() creates empty files under the app's public storage
 * folder and gives each a 3000 ms duration through ShadowMediaMetadataRetriever. open() must run
 * before the other helpers because it sets the activity field. Both open() and select() wait until
 * list_loading is gone, so later checks see a finished listing. firstRow() binds row 0 straight
 * from the adapter, and tapFirstRow() returns the intent that the tap started.
 */
package com.talverel.dev.voicedubmaker;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverel.dev.voicedubmaker.Extractvideomp3.AudioPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyWorkActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The order must match the counts array in the per-tab test, whose index 0 is checked without
     * a click, so it is taken as the tab shown when the screen opens.
     */
    private static final int[] TABS = {R.id.rl_changevideo, R.id.rl_audio, R.id.rl_mutevideo,
            R.id.rl_recordvideo, R.id.rl_fastforward, R.id.rl_crop};
    private MyWorkActivity activity;

    @Before
    public void mountStorage() {
        // Without this, the public storage directory that place() writes into would not count as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** An empty file, 3 s long by its metadata. */
    private File place(int folder, String name) throws Exception {
        // The path is <public dir>/<app_name string>/<folder string>/<name>, the same strings the
        // screen is expected to read.
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(app.getString(R.string.app_name)),
                app.getString(folder)), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // 3000 ms is what the row later shows as "00:03".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, "3000");
        return file;
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        TestMedia.waitUntil(() -> activity.findViewById(R.id.list_loading).getVisibility() == View.GONE);
    }

    private void select(int tab) throws Exception {
        activity.findViewById(tab).performClick();
        TestMedia.waitUntil(() -> activity.findViewById(R.id.list_loading).getVisibility() == View.GONE);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_my_video_list);
    }

    /**
     * getAdapter() returns a wildcard adapter type, so the cast to a ViewHolder adapter is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private View firstRow() {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list().getAdapter();
        // Creating and binding the holder by hand keeps the test independent of whether the
        // RecyclerView has laid out any children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent tapFirstRow() {
        // Clearing the flag first means the assertion after the click proves the tap set it.
        APPHelper.previewFlag = false;
        firstRow().performClick();
        assertTrue(APPHelper.previewFlag);
        // getNextStartedActivity consumes the recorded intent, so each tap must be read exactly
        // once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsShowNameAndDurationAndATapOpensTheVideoOrAudioPreview() throws Exception {
        File video = place(R.string.folder_record_video, "RecordMusic_1.mp4");
        File audio = place(R.string.folder_extract_audio, "Audio_1.mp3");
        open();
        select(R.id.rl_recordvideo);
        assertEquals(video.getName(), text(firstRow(), R.id.txt_title));
        assertEquals("00:03", text(firstRow(), R.id.txt_duration));
        Intent preview = tapFirstRow();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getPath(), preview.getStringExtra("videourl"));

        select(R.id.rl_audio);
        preview = tapFirstRow();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(audio.getPath(), preview.getStringExtra("audiopath"));
    }

    @Test
    public void eachTabShowsOnlyItsOwnFolderAndAnEmptyOneShowsTheEmptyView() throws Exception {
        place(R.string.folder_extract_audio, "Audio_1.mp3");
        place(R.string.folder_record_video, "RecordMusic_1.mp4");
        place(R.string.folder_record_video, "RecordMusic_2.mp4");
        // Indexes follow TABS: 1 is rl_audio with one extracted mp3, 3 is rl_recordvideo with two
        // recordings, and every other tab has none.
        int[] counts = {0, 1, 0, 2, 0, 0};
        open();
        for (int tab = 0; tab < TABS.length; tab++) {
            if (tab > 0) {
                select(TABS[tab]);
            }
            boolean empty = counts[tab] == 0;
            // emty_layout and the list are expected to be exclusive: exactly one of them is
            // visible for any tab.
            assertEquals(empty ? View.VISIBLE : View.GONE, activity.findViewById(R.id.emty_layout).getVisibility());
            assertEquals(empty ? View.GONE : View.VISIBLE, list().getVisibility());
            if (!empty) {
                assertEquals(counts[tab], list().getAdapter().getItemCount());
            }
        }
    }
}
