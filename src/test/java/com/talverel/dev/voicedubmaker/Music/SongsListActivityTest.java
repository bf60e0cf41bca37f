/*
 * Tests SongsListActivity against an in-memory audio table served through the "media" provider
 * authority. open() fills the table, starts the screen and waits for the list to settle. The tests
 * then bind rows through the adapter to check order, title and duration text, and check that a tap
 * returns the song's path as the result. With no rows, the empty text must show instead of the
 * list.
 */
package com.talverel.dev.voicedubmaker.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongsListActivityTest {

    /** The media store's audio table, in memory; queries honour projection, selection and sort order. */
    public static class AudioStore extends ContentProvider {
        /**
         * Package-private so open() can insert rows straight into the table.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that lasts as long as this provider
            // instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri is ignored: every query reads the audio table, passing through the caller's
            // projection, selection and sort order.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static SongsListActivity open(String... titles) throws InterruptedException {
        // Registers under the authority MediaStore Uris use and returns the instance, whose
        // database then takes the rows.
        AudioStore store = Robolectric.setupContentProvider(AudioStore.class, "media");
        for (String title : titles) {
            ContentValues row = new ContentValues();
            row.put("_data", "/sdcard/Music/" + title + ".mp3");
            row.put("title", title);
            // 65,000 ms, which each row is expected to show as "01:05".
            row.put("duration", 65_000);
            row.put("_size", 1024);
            store.db.insert("audio", null, row);
        }
        SongsListActivity activity = Robolectric.buildActivity(SongsListActivity.class).setup().get();
        // The list leaves GONE once the screen has loaded, becoming VISIBLE with songs or
        // INVISIBLE with none.
        TestMedia.waitUntil(() -> activity.findViewById(R.id.recyclerview_audio_list).getVisibility() != View.GONE);
        return activity;
    }

    @Test
    public void listsTheSongsByTitleDescendingAndATapHandsOneBack() throws Exception {
        SongsListActivity activity = open("Bravo", "Charlie", "Alpha");
        RecyclerView list = activity.findViewById(R.id.recyclerview_audio_list);
        // The raw adapter type lets rows be created and bound by hand without a layout pass.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The rows were inserted as Bravo, Charlie, Alpha, and the screen must order them by title
        // descending.
        String[] expected = {"Charlie", "Bravo", "Alpha"};
        assertEquals(expected.length, adapter.getItemCount());
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < expected.length; i++) {
            row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            assertEquals(expected[i], ((TextView) row.itemView.findViewById(R.id.txt_title)).getText().toString());
        }
        assertEquals("01:05", ((TextView) row.itemView.findViewById(R.id.txt_duration)).getText().toString());

        APPHelper.selectedAudioPath = null;
        // row is still the last one bound, Alpha, so its path must be handed back with RESULT_OK
        // and the screen closed.
        row.itemView.performClick();
        assertEquals("/sdcard/Music/Alpha.mp3", APPHelper.selectedAudioPath);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoSongsTheEmptyTextShows() throws Exception {
        SongsListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview_audio_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emty_text).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        // With an empty table, no adapter is set.
        assertNull(list.getAdapter());
    }
}
