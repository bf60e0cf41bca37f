/*
 * Lets the user record a voice track from the microphone while a chosen video plays muted, then
 * merges that track with the video through FFmpeg into a new MP4 and opens a preview screen.
 * onCreate sets up the output folder, the views, a progress dialog and the FFmpeg log and
 * statistics callbacks, then wires the Record and Save buttons. Record starts the recorder and
 * playback together; a countdown that runs one second past the video length stops the recorder and
 * reveals Save. Save builds the merge command and shows the dialog, whose progress is fed from
 * FFmpeg statistics through a static queue drained on uiHandler. onResume decides whether to show
 * a banner ad, and onBackPressed releases the recorder and timer before finishing.
 */
package com.talverel.dev.voicedubmaker.RecordingVideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.EUGeneralHelper;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.VideoPreviewActivity;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.consent.AdFlags;
import app.consent.AdRequest;
import common.AdSizes;
import app.consent.EuConsentHelper;
import common.ExecuteCallback;
import common.FfmpegExecutor;
import common.LogCallback;
import common.LogMessage;
import common.Statistics;
import common.StatisticsCallback;
import common.ErrorFormatter;

public class RecordVideoActivity extends AppCompatActivity {

    /**
     * Folder that receives the merged MP4; chosen in onCreate by whether external storage is
     * mounted.
     */
    File recordDir;
    /**
     * Built from APPHelper.selectedVideoPath; supplies both the playback URI and the FFmpeg video
     * input.
     */
    File sourceVideoFile;
    /**
     * Schedules progressUpdater; created with no explicit Looper, so it binds to the thread that
     * constructs the activity.
     */
    Handler handler = new Handler();
    /**
     * Static reference that onCreate sets to the newest instance; no shown code clears it.
     */
    public static Activity activeInstance;
    VideoView videoView;
    boolean isStorageMounted;
    RelativeLayout recordButton;

    String sourceVideoPath;
    ProgressBar progressBar;
    String audioPath;
    RelativeLayout adLayout;
    AdRequest adRequest;
    Boolean recordingActive = false;
    MediaRecorder mediaRecorder;
    TextView recordingText, infoText, saveText;
    Animation buttonAnimation;
    /**
     * Set to true only when the record countdown finishes.
     */
    boolean recordingFinished = false;
    CountDownTimer recordTimer;
    String recordFileName;
    /**
     * Source video length in milliseconds, set just before each merge and used as the divisor for
     * the percentage.
     */
    int totalOutputDuration;
    Statistics statistics;

    /**
     * Static and concurrent, so any thread can enqueue work; the queue is shared by every instance
     * of the activity.
     */
    protected static final Queue<Callable> uiActions = new ConcurrentLinkedQueue<Callable>();
    protected static final Handler uiHandler = new Handler();
    File outputFile;
    /**
     * Id returned by FfmpegExecutor.execute; the dialog's cancel button passes it back to stop
     * that run.
     */
    long executionId;
    Dialog progressDialog;
    TextView percentText, progressText, messageText;
    RelativeLayout cancelLayout;
    AnimateHorizontalProgressBar animateProgressBar;
    // Runs all queued UI actions, then reschedules itself.
    protected static final Runnable uiActionRunner = new Runnable() {
        @Override
        public void run() {

            // Polls until the queue is empty, so actions added while it drains also run in this
            // pass.
            while (true) {
                final Callable action = uiActions.poll();
                if (action == null) {
                    break;
                }

                // A failing action is logged and skipped, so it cannot stop the actions queued
                // after it.
                try {
                    action.call();
                } catch (Exception e) {
                    Log.e("RecordActivity.java", String.format("Running UI action received error.%s", ErrorFormatter.format(e)));
                }
            }

            // Reposts itself every 250 ms; no shown code removes it, so polling continues after
            // the activity finishes.
            uiHandler.postDelayed(this, 250);
        }
    };

    /**
     * Queued actions run on uiHandler's next pass, at most about 250 ms later.
     */
    public static void postUiAction(final Callable action) {
        uiActions.add(action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_record_video);
            activeInstance = this;
            // Recordings go to a public folder when external storage is mounted. Otherwise they go
            // to a folder inside the private app directory from getDir; both are created if absent.
            isStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isStorageMounted) {
                recordDir = new File(Environment.getExternalStoragePublicDirectory(getString(R.string.app_name)) + "/" + getString(R.string.folder_record_video));
                if (!recordDir.exists()) {
                    recordDir.mkdirs();
                }
            } else {
                recordDir = new File(getDir(getString(R.string.app_name), Context.MODE_PRIVATE), getString(R.string.folder_record_video));
                recordDir.mkdirs();
            }
            videoView = findViewById(R.id.record_videoView);
            progressBar = findViewById(R.id.progressBar);
            recordButton = findViewById(R.id.record_btn_record);
            recordingText = findViewById(R.id.txt_recording);
            saveText = findViewById(R.id.txt_save);
            buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_push);
            recordingText.setVisibility(View.GONE);
            infoText = findViewById(R.id.txt_info);
            saveText.setVisibility(View.GONE);
            recordingFinished = false;

            // The dialog is built once here; its inner views are looked up again on each Save.
            progressDialog = new Dialog(this);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            // Starts the drain loop that runs the actions queued by postUiAction.
            uiHandler.postDelayed(uiActionRunner, 250);
            Config.enableLogCallback(new LogCallback() {

                @Override
                public void onLog(final LogMessage log) {
                    Log.d("RecordActivity.java", log.text);
                }
            });
            // View updates are queued through postUiAction instead of being made inside the
            // callback.
            Config.enableStatisticsCallback(new StatisticsCallback() {

                @Override
                public void onStatistics(final Statistics newStatistics) {
                    Log.d("mobile-ffmpeg", String.format("frame: %d, time: %d", newStatistics.frameNumber, newStatistics.timeMs));
                    postUiAction(new Callable() {
                        @Override
                        public Object call() {

                            // Only samples with a positive time move the bar, so the reset sample
                            // at the start leaves it at zero.
                            statistics = newStatistics;
                            if (statistics != null) {
                                int timeInMilliseconds = statistics.timeMs;
                                if (timeInMilliseconds > 0) {
                                    String completePercentage = "0";
                                    try {
                                        // Percent is timeMs * 100 / totalOutputDuration, rounded
                                        // half up to a whole number; for example 4500 ms of 12000
                                        // ms gives 450000 / 12000 = 37.5, shown as 38. A zero
                                        // duration makes the division throw, and the catch leaves
                                        // the text at "0".
                                        completePercentage = new BigDecimal(timeInMilliseconds)
                                                .multiply(new BigDecimal(100))
                                                .divide(new BigDecimal(totalOutputDuration), 0, BigDecimal.ROUND_HALF_UP)
                                                .toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("percent value:timeInMilliseconds:::", String.valueOf(timeInMilliseconds));
                                    Log.e("percent value:totalOutputVideoDuration:::", "" + totalOutputDuration);
                                    Log.e("percent value:completePercentage:::", String.valueOf(completePercentage));
                                    percentText.setText(completePercentage + "%");
                                    progressText.setText(completePercentage);
                                    // parseInt cannot fail here because scale 0 yields a plain
                                    // integer string.
                                    animateProgressBar.setProgress(Integer.parseInt(completePercentage));
                                }
                            }

                            return null;
                        }
                    });
                }
            });

            // The Intent's "Filename" extra becomes the recordFileName field; the Save handler
            // declares its own local of the same name.
            sourceVideoPath = APPHelper.selectedVideoPath;
            Intent intent = getIntent();
            String folder_main = "Record_" + intent.getStringExtra("Filename");
            recordFileName = folder_main;
            sourceVideoFile = new File(sourceVideoPath);
            videoView.setVideoURI(Uri.parse(sourceVideoFile.getAbsolutePath()));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback is muted, so the source soundtrack stays silent while the
                    // microphone records.
                    mp.setVolume(0, 0);
                }
            });


            // Start, pause, then seek to 100 ms leaves the view on an early frame without playing.
            videoView.start();
            videoView.pause();
            videoView.seekTo(100);

            {
                recordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(buttonAnimation);
                        try {

                            if (!recordingActive.booleanValue()) {
                                recordButton.setVisibility(View.GONE);
                            }
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            }
                            recordButton.setVisibility(View.GONE);
                            recordingText.setVisibility(View.VISIBLE);
                            // Playback restarts from the same 100 ms point each time recording
                            // begins.
                            videoView.seekTo(100);
                            String longtimeval = String.valueOf(System.currentTimeMillis());
                            // The recording goes under the APPHelper root and audio folders on
                            // external storage, named by the current time in milliseconds.
                            String audiooutpathval = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APPHelper.rootFolderName + File.separator + APPHelper.audioFolderName;
                            File file = new File(audiooutpathval);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            audioPath = audiooutpathval + File.separator + longtimeval + ".mp3";

                            // Calls follow the order MediaRecorder requires: source, then format,
                            // then encoder, output and prepare before start. A call out of order,
                            // or a failure in prepare or start, throws into the catch below.
                            mediaRecorder = new MediaRecorder();
                            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            // The recorder stops itself after the video's length in milliseconds.
                            mediaRecorder.setMaxDuration(videoView.getDuration());
                            mediaRecorder.setOutputFile(audioPath);
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                            videoView.start();
                            // The bar's maximum is the duration in milliseconds, so the playback
                            // position maps straight onto it.
                            progressBar.setMax(videoView.getDuration());
                            handler.postDelayed(progressUpdater, 1000);
                            // Runs one second past the video; for a 30000 ms video the timer lasts
                            // 31000 ms, ticking once a second.
                            int recordDelay = videoView.getDuration() + 1000;
                            recordTimer = new CountDownTimer(recordDelay, 1000l) {

                                int i = 0;

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    Log.e("Clocltick:", "" + i);
                                    i++;
                                }

                                @Override
                                public void onFinish() {

                                    recordButton.setVisibility(View.GONE);
                                    recordingText.setVisibility(View.GONE);
                                    infoText.setText(R.string.AfterRecord);

                                    if (saveText != null) {
                                        saveText.setVisibility(View.VISIBLE);
                                    }
                                    recordingActive = false;
                                    recordingFinished = true;
                                    // The null check guards against stopping a recorder that
                                    // onBackPressed has already released.
                                    if (mediaRecorder != null) {
                                        mediaRecorder.stop();
                                        mediaRecorder.release();
                                        mediaRecorder = null;
                                    }
                                    // Clearing the field keeps onBackPressed from cancelling the
                                    // finished timer again.
                                    if (recordTimer != null) {
                                        recordTimer.cancel();
                                        recordTimer = null;
                                    }
                                }
                            }.start();

                        } catch (Exception e) {
                            // Recording could not start: Record comes back so the user can retry.
                            e.printStackTrace();
                            recordButton.setVisibility(View.VISIBLE);
                            recordingText.setVisibility(View.GONE);
                        }
                    }
                });
            }

            saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(buttonAnimation);
                    // The ternary is true when the folder already exists; otherwise mkdir's result
                    // decides, and a failed mkdir skips the whole save.
                    File direct = new File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.account_name));

                    if (!direct.exists() ? direct.mkdir() : true) {
                        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        String name_file = "RecordMusic_" + time;
                        File direct_in = new File(direct, "RecordVideo");
                        if (!direct_in.exists()) {
                            direct_in.mkdir();
                        }
                        File file = new File(direct_in, name_file + ".mp4");

                        String videoPath = sourceVideoFile.getAbsolutePath();
                        String audioPath = RecordVideoActivity.this.audioPath;

                        // The output name uses the current date and time, so each save gets a new
                        // file in recordDir.
                        String video_name = "RecordMusic_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
                        String recordFileName = "/" + video_name;

                        outputFile = new File(recordDir + recordFileName);
                        // -y overwrites any existing output. The two -map options take the video
                        // from the first input and the audio from the second. The output is scaled
                        // to 320x240 at 30 fps in mpeg4 with two-channel 22050 Hz audio, and
                        // -shortest ends it with the shorter stream.
                        String[] command = {"-y", "-i", videoPath, "-i", audioPath, "-strict", "experimental", "-preset", "ultrafast", "-map", "0:v", "-map", "1:a", "-s", "320x240", "-r", "30", "-b", "15496k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-shortest", outputFile.toString()};
                        // The source video length becomes the 100% mark for the statistics
                        // callback.
                        totalOutputDuration = (int) APPHelper.getDurationMs(RecordVideoActivity.this, Uri.parse(videoPath));
                        // Clears the previous run's statistics so the bar starts from zero.
                        statistics = null;
                        Config.resetStatistics();
                        percentText = progressDialog.findViewById(R.id.tv_progress_per);
                        progressText = progressDialog.findViewById(R.id.tv_progress);
                        cancelLayout = progressDialog.findViewById(R.id.rl_cancel);
                        messageText = progressDialog.findViewById(R.id.tv_msg);
                        animateProgressBar = progressDialog.findViewById(R.id.animate_progress_bar);
                        animateProgressBar.setMax(100);
                        animateProgressBar.setProgress(0);
                        percentText.setText("0%");
                        progressText.setText("0");

                        // Cancel stops the run, deletes the partial output file and closes the
                        // dialog; a run that then ends with rc 255 takes the cancellation branch
                        // below.
                        cancelLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FfmpegExecutor.cancel(executionId);

                                APPHelper.deleteFile(RecordVideoActivity.this, outputFile.toString());

                                progressDialog.dismiss();
                            }
                        });
                        progressDialog.show();
                        // The returned id is kept for cancel; the result arrives through
                        // onComplete.
                        executionId = FfmpegExecutor.execute(command, new ExecuteCallback() {

                            @Override
                            public void onComplete(int rc) {

                                Log.d("RecordActivity.java", String.format("FFmpeg process exited with rc %d.", rc));
                                Log.d("RecordActivity.java", "FFmpeg process output:");
                                Config.printLastCommandOutput();
                                progressDialog.dismiss();
                                // On success, playback stops, previewFlag is cleared and the
                                // output path is passed to the preview screen before this activity
                                // finishes.
                                if (rc == 0) {
                                    Log.d("RecordActivity.java", "Video Creation completed successfully; playing video.");
                                    if (videoView != null && videoView.isPlaying()) {
                                        videoView.stopPlayback();
                                    }
                                    APPHelper.previewFlag = false;
                                    Intent intent = new Intent(RecordVideoActivity.this, VideoPreviewActivity.class);
                                    intent.putExtra("videourl", outputFile.toString());
                                    startActivity(intent);
                                    finish();
                                } else if (rc == 255) {
                                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                                    EuConsentHelper.showWarningToast(RecordVideoActivity.this, "Command execution cancelled by user.");
                                } else {

                                    EuConsentHelper.showErrorToast(RecordVideoActivity.this, "Video Creation failed. Please check log for the details.");
                                    Log.d("RecordActivity.java", String.format("Video Creation failed with rc=%d.", rc));

                                }


                            }


                        });
                    }

                }
            });
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Copies the playback position onto the bar every 100 ms and stops rescheduling once the video
     * stops playing.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(videoView.getCurrentPosition());
            if (videoView.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * A banner is shown only when REMOVE_ADS is off, the network is connected and
     * GOOGLE_PLAY_STORE_USER_ONLY is on. EEA users must also have ADS_CONSENT_SET, or consent is
     * requested instead. SHOW_NON_PERSONALIZE_ADS adds the npa=1 extra to the request; every other
     * path hides the layout.
     */
    @Override
    public void onResume() {
        super.onResume();


        // Flags are reloaded before each check, so each check reads the current stored values.
        AdFlags.load();
        if (!AdFlags.isEnabled("REMOVE_ADS")) {
            if (EuConsentHelper.checkNetworkConnected(this)) {
                AdFlags.load();
                if (AdFlags.isEnabled("EEA_USER")) {
                    AdFlags.load();
                    if (!AdFlags.isEnabled("ADS_CONSENT_SET")) {
                        EuConsentHelper.requestConsent(this, this);
                    } else {

                        AdFlags.load();
                        if (AdFlags.isEnabled("GOOGLE_PLAY_STORE_USER_ONLY")) {
                            Bundle extras = new Bundle();
                            // The npa=1 extras are attached only when SHOW_NON_PERSONALIZE_ADS is
                            // on; otherwise the request is built without them.
                            extras.putString("npa", "1");
                            AdFlags.load();
                            if (AdFlags.isEnabled("SHOW_NON_PERSONALIZE_ADS")) {
                                adRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                            } else {
                                adRequest = new AdRequest.AdRequestBuilder().build();
                            }

                            adLayout = findViewById(R.id.ad_layout);
                            adLayout.setVisibility(View.VISIBLE);
                            // Old views are removed first so repeated onResume calls do not stack
                            // banners.
                            adLayout.removeAllViews();
                            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                            Display display = getWindowManager().getDefaultDisplay();
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            display.getMetrics(outMetrics);
                            float widthPixels = outMetrics.widthPixels;
                            float density = outMetrics.density;
                            // The width is converted from pixels to dp for the adaptive size; for
                            // example, 1080 px at density 2.625 gives 411.
                            int screenWidth = (int) (widthPixels / density);
                            adView.setAdSize(AdSizes.getAdSize(this, screenWidth));
                            adView.setAdUnitId(EUGeneralHelper.bannerAdUnitId);
                            adView.loadAd(adRequest);
                            adLayout.addView(adView);

                        } else {

                            hideAdLayout();
                        }

                    }
                } else {
                    AdFlags.load();
                    if (AdFlags.isEnabled("GOOGLE_PLAY_STORE_USER_ONLY")) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        AdFlags.load();
                        if (AdFlags.isEnabled("SHOW_NON_PERSONALIZE_ADS")) {
                            adRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        } else {
                            adRequest = new AdRequest.AdRequestBuilder().build();
                        }

                        adLayout = findViewById(R.id.ad_layout);
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.removeAllViews();
                        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                        Display display = getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);
                        float widthPixels = outMetrics.widthPixels;
                        float density = outMetrics.density;
                        int screenWidth = (int) (widthPixels / density);
                        adView.setAdSize(AdSizes.getAdSize(this, screenWidth));
                        adView.setAdUnitId(EUGeneralHelper.bannerAdUnitId);
                        adView.loadAd(adRequest);
                        adLayout.addView(adView);

                    } else {

                        hideAdLayout();
                    }

                }
            } else {

                hideAdLayout();
            }
        } else {

            hideAdLayout();
        }


    }


    /**
     * Looks the layout up again because adLayout may not have been assigned on this path yet.
     */
    private void hideAdLayout() {

        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);


    }


    /**
     * Replaces the default back handling: releases recording resources, then finishes directly.
     */
    @Override
    public void onBackPressed() {

        if (mediaRecorder != null) {
            try {
                // stop can throw, for example when no audio has been captured yet; finally still
                // releases the recorder and clears the field.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }


        // Cancelling keeps onFinish from updating this screen after the activity closes.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        finish();
    }
}
