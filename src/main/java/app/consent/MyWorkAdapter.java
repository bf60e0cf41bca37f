/*
 * Binds the saved media list to item_media rows and turns a tap into a preview screen. The list is
 * held by reference, so changes the caller makes show only after a notify call. Which preview
 * opens is read from MyWorkActivity.currentFilter when the row is tapped, not from the item
 * itself. APPHelper.previewFlag is set before the preview starts, so the preview sees it in its
 * onCreate.
 */
package app.consent;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.Extractvideomp3.AudioPreviewActivity;
import com.talverel.dev.voicedubmaker.MyWorkActivity;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.VideoPreviewActivity;

import java.util.ArrayList;

/**
 * A row per saved file with its title and duration (MediaItem.startMillis). A tap opens the audio
 * preview on the audio tab and the video preview on the other tabs.
 */
public class MyWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ArrayList<MediaItem> items;

    public MyWorkAdapter(Activity activity, ArrayList<MediaItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_media, parent, false);
        // An empty anonymous ViewHolder is enough, because every bind looks up the two TextViews
        // again by id.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // final lets the click listener capture this item; each bind replaces the row's listener,
        // so a recycled row opens its current item. The duration text uses startMillis through
        // formatDuration, so 65,000 shows as "01:05".
        final MediaItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.txt_title)).setText(item.title);
        ((TextView) holder.itemView.findViewById(R.id.txt_duration)).setText(APPHelper.formatDuration(item.startMillis));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the preview it was opened from My Work, which hides its my-work button.
                APPHelper.previewFlag = true;
                Intent intent;
                // Filter 1 is the audio tab. The two previews read the path under different extra
                // keys, "audiopath" and "videourl", so the key must match the target class.
                if (MyWorkActivity.currentFilter == 1) {
                    intent = new Intent(activity, AudioPreviewActivity.class);
                    intent.putExtra("audiopath", item.path);
                } else {
                    intent = new Intent(activity, VideoPreviewActivity.class);
                    intent.putExtra("videourl", item.path);
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
