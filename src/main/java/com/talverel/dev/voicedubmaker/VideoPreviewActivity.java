/*
 * Plays a saved video and offers three actions on it. The path arrives only as the "videourl"
 * extra and is kept in videoPath for the share and delete handlers. Delete and my work both stop
 * playback before leaving. Delete then removes the file and finishes the screen, while my work
 * opens MyWorkActivity and then finishes.
 */
package com.talverel.dev.voicedubmaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Plays the video at the "videourl" extra and offers share, delete and my work. My work is hidden
 * when APPHelper.previewFlag says the preview was opened from My Work.
 */
public class VideoPreviewActivity extends AppCompatActivity {

    public static Activity instance;
    String videoPath;
    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        instance = this;

        // As in AudioPreviewActivity: lets the file:// Uri below be shared.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        videoPath = getIntent().getStringExtra("videourl");

        videoView = findViewById(R.id.preview_videoView);
        Button shareButton = findViewById(R.id.btn_share);
        Button deleteButton = findViewById(R.id.btn_delete);
        Button myWorkButton = findViewById(R.id.btn_mywork);

        // previewFlag is a static set by whoever opened this screen. This screen only reads it, so
        // the value stays until another screen changes it.
        if (APPHelper.previewFlag) {
            myWorkButton.setVisibility(View.GONE);
        } else {
            myWorkButton.setVisibility(View.VISIBLE);
        }

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);
        // start is called before the video is prepared; VideoView remembers the request and begins
        // playback once preparation ends.
        videoView.start();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                startActivity(Intent.createChooser(sendIntent, "Share video"));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the file is removed, so the player no longer reads it when
                // it goes.
                videoView.stopPlayback();
                APPHelper.deleteFile(VideoPreviewActivity.this, videoPath);
                finish();
            }
        });

        myWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                startActivity(new Intent(VideoPreviewActivity.this, MyWorkActivity.class));
                finish();
            }
        });
    }
}
