/*
 * On the home screen, all three buttons open the same system video picker, each with its own
 * request code. onActivityResult maps that code back to the target screen.
 * ChangeVideoMusicActivity.getFilePathFromUri turns the picked content Uri into a file path, which
 * is stored in APPHelper.selectedVideoPath for the target to read instead of an extra. Only record
 * voice also gets the file name, as the "Filename" extra. instance is set in onCreate for code
 * outside this class.
 */
package com.talverel.dev.voicedubmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talverel.dev.voicedubmaker.ChangeMusic.ChangeVideoMusicActivity;
import com.talverel.dev.voicedubmaker.MuteVideo.MuteVideoActivity;
import com.talverel.dev.voicedubmaker.RecordingVideo.RecordVideoActivity;

import java.io.File;

import app.consent.EuConsentHelper;

/**
 * Lets the user pick a video, then opens change music, mute or record voice with it. The request
 * code of the pick says which of the three screens opens.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The three codes must stay distinct, since onActivityResult tells the screens apart only by
     * them; a result with any other code is ignored.
     */
    static final int PICK_FOR_CHANGE_MUSIC = 1;
    static final int PICK_FOR_MUTE = 2;
    static final int PICK_FOR_RECORD = 3;

    public static Activity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Each new HomeActivity overwrites this static reference, and the reference outlives the
        // screen until it is replaced.
        instance = this;

        Button changeMusicButton = findViewById(R.id.btn_change_music);
        Button muteButton = findViewById(R.id.btn_mute_video);
        Button recordButton = findViewById(R.id.btn_record_voice);

        changeMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo(PICK_FOR_CHANGE_MUSIC);
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo(PICK_FOR_MUTE);
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo(PICK_FOR_RECORD);
            }
        });
    }

    /**
     * Picks from the MediaStore video table, whose content Uris carry the "_data" file path.
     */
    private void pickVideo(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Giving the video table as data, not only a MIME type, limits the picker to MediaStore
        // video rows.
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result returns before the request code is checked, so no
        // screen opens.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        Class<?> screen;
        if (requestCode == PICK_FOR_CHANGE_MUSIC) {
            screen = ChangeVideoMusicActivity.class;
        } else if (requestCode == PICK_FOR_MUTE) {
            screen = MuteVideoActivity.class;
        } else if (requestCode == PICK_FOR_RECORD) {
            screen = RecordVideoActivity.class;
        } else {
            return;
        }

        // A null path means the Uri did not map to a file; an error toast is shown in place of the
        // target screen.
        String path = ChangeVideoMusicActivity.getFilePathFromUri(this, data.getData());
        if (path == null) {
            EuConsentHelper.showErrorToast(this, "This video cannot be opened.");
            return;
        }

        // The path travels through this static field, so it must be set before startActivity for
        // the target to read it during its onCreate.
        APPHelper.selectedVideoPath = path;
        Intent intent = new Intent(this, screen);
        if (requestCode == PICK_FOR_RECORD) {
            intent.putExtra("Filename", new File(path).getName());
        }
        startActivity(intent);
    }
}
