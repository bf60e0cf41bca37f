/*
 * Shows songs in item_media rows and closes the list screen on a tap. The picked path travels
 * through the static APPHelper.selectedAudioPath, not through an Intent. The result is RESULT_OK
 * with no data, so the opener must read the static field in its result handler.
 */
package common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.R;

import java.util.List;

/**
 * A row per song. A tap hands the song's path back to the screen that opened the list.
 */
public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<SongItem> songs;

    public SongsAdapter(Activity activity, List<SongItem> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_media, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // final so the click listener can capture the song. duration is an int in milliseconds,
        // widened to long for formatDuration, so 185,000 shows as "03:05".
        final SongItem song = songs.get(position);
        ((TextView) holder.itemView.findViewById(R.id.txt_title)).setText(song.title);
        ((TextView) holder.itemView.findViewById(R.id.txt_duration)).setText(APPHelper.formatDuration(song.duration));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before setResult and finish, so the field already holds the new path
                // when the opener's onActivityResult runs.
                APPHelper.selectedAudioPath = song.path;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
