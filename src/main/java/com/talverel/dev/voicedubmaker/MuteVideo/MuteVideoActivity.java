/*
 * Shows the video at APPHelper.selectedVideoPath and writes a copy of it with the audio track
 * removed, by running an FFmpeg command. onCreate sets up a VideoView, a seek bar and a play
 * button, and starts playback right away. The convert button runs the command while a progress
 * dialog shows the percent done. FFmpeg statistics arrive in a callback that queues UI work into a
 * static queue, and a runnable that reposts itself drains that queue every 250 ms. Exit code 0
 * opens VideoPreviewActivity with the new file and finishes this screen; onResume decides whether
 * to show a banner ad.
 */
package com.talverel.dev.voicedubmaker.MuteVideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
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
import app.consent.EuConsentHelper;
import common.ExecuteCallback;
import common.FfmpegExecutor;
import common.LogCallback;
import common.LogMessage;
import common.Statistics;
import common.StatisticsCallback;
import common.ErrorFormatter;
import app.consent.AdRequest;
import common.AdSizes;

public class MuteVideoActivity extends AppCompatActivity {
    static final String TAG = "MuteVideoActivity";
    /**
     * Set to the newest instance in onCreate so other code can reach this screen statically; it is
     * never cleared here.
     */
    public static Activity activeInstance;
    RelativeLayout adLayout;
    Animation buttonPushAnimation;
    RelativeLayout cancelButton;
    RelativeLayout convertButton;
    /**
     * Id returned by FfmpegExecutor.execute; the dialog's cancel button passes it to
     * FfmpegExecutor.cancel.
     */
    long ffmpegExecutionId;
    boolean hasExternalStorage;
    /**
     * Tracks play or pause for the play button. It is set TRUE when playback starts and FALSE on
     * pause or completion.
     */
    Boolean isPlaying = Boolean.FALSE;
    AnimateHorizontalProgressBar progressBar;
    Dialog progressDialog;
    Handler progressHandler = new Handler();
    TextView progressMessageText;
    TextView progressPercentText;
    /**
     * Polls the player every 500 ms while it plays, moving the seek bar and the elapsed-time text
     * to the current position in milliseconds. If the position equals videoDuration exactly, it
     * resets the controls to the start and stops. Once the player is no longer playing, it pins
     * the bar and the text to the full duration and stops posting itself.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (MuteVideoActivity.this.videoView.isPlaying()) {
                int currentPosition = MuteVideoActivity.this.videoView.getCurrentPosition();
                MuteVideoActivity.this.seekBar.setProgress(currentPosition);
                MuteVideoActivity.this.startTimeText.setText("" + APPHelper.formatDuration(currentPosition));
                // Exact equality is needed here; a position a few milliseconds short of the
                // duration falls through to the repost.
                if (currentPosition == MuteVideoActivity.this.videoDuration) {
                    MuteVideoActivity.this.seekBar.setProgress(0);
                    MuteVideoActivity.this.playButton.setBackgroundResource(R.drawable.btn_play);
                    MuteVideoActivity.this.startTimeText.setText("00:00");
                    MuteVideoActivity.this.progressHandler.removeCallbacks(MuteVideoActivity.this.progressUpdater);
                    return;
                }
                MuteVideoActivity.this.progressHandler.postDelayed(MuteVideoActivity.this.progressUpdater, 500L);
                return;
            }
            MuteVideoActivity.this.seekBar.setProgress(MuteVideoActivity.this.videoDuration);
            MuteVideoActivity.this.startTimeText.setText("" + APPHelper.formatDuration(MuteVideoActivity.this.videoDuration));
            MuteVideoActivity.this.progressHandler.removeCallbacks(MuteVideoActivity.this.progressUpdater);
        }
    };
    TextView progressText;
    AdRequest adRequest;
    /**
     * Newest FFmpeg statistics, stored by the queued UI action; it is reset to null before each
     * conversion.
     */
    Statistics lastStatistics;
    File outputDir;
    File outputFile;
    TextView startTimeText;
    TextView videoNameText;
    TextView videoSizeText;
    /**
     * Duration in milliseconds. It is also the seek bar maximum, set in onPrepared.
     */
    int videoDuration;
    File videoFile;
    ImageView playButton;
    SeekBar seekBar;
    TextView endTimeText;
    /**
     * Input duration in milliseconds, read just before a conversion; it is the denominator of the
     * progress percentage.
     */
    int totalOutputDuration;
    String videoPath;
    VideoView videoView;

    /**
     * Filled from the FFmpeg statistics callback and emptied by uiActionDrainer. It is a
     * concurrent queue because the adding thread and the draining thread can differ.
     */
    protected static final Queue<Callable> uiActionQueue = new ConcurrentLinkedQueue();
    /**
     * Created during class initialisation, so it posts to the looper of the thread that first
     * loads this class.
     */
    protected static final Handler uiHandler = new android.os.Handler();
    /**
     * Runs every queued action until poll returns null, then reposts itself 250 ms later, so
     * queued UI updates run at most about a quarter second late. An exception from one action is
     * logged, and the loop goes on with the next.
     */
    protected static final Runnable uiActionDrainer = new Runnable() {
        public final void run() {
            Callable callable;
            do {
                callable = uiActionQueue.poll();
                if (callable != null) {
                    try {
                        callable.call();

                    } catch (Exception e) {
                        Log.e(TAG, String.format("Running UI action received error.%s", ErrorFormatter.format(e)));
                    }
                }
            } while (callable != null);
            uiHandler.postDelayed(this, 250L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_video);

        activeInstance = this;
        // Push animation played on the convert button when it is tapped.
        this.buttonPushAnimation = AnimationUtils.loadAnimation(MuteVideoActivity.this, R.anim.button_push);
        this.videoView = findViewById(R.id.video);
        this.convertButton = findViewById(R.id.btn_convert);
        this.playButton = findViewById(R.id.mute_btnPlayVideo);
        this.seekBar = findViewById(R.id.mute_seekbarVideo);
        this.startTimeText = findViewById(R.id.mute_tvStartVideo);
        this.endTimeText = findViewById(R.id.mute_tvEndVideo);
        this.videoNameText = findViewById(R.id.tv_videoname);
        this.videoSizeText = findViewById(R.id.tv_videosize);
        // When external storage is mounted, output goes to a public folder. Otherwise it goes to
        // a folder inside the app-private directory that getDir creates in private mode (0).
        Boolean valueOf = Boolean.valueOf(Environment.getExternalStorageState().equals("mounted"));
        this.hasExternalStorage = valueOf.booleanValue();
        if (valueOf.booleanValue()) {
            // The public folder is created only if absent; mkdirs builds any missing parents.
            this.outputDir = new File(Environment.getExternalStoragePublicDirectory(getString(R.string.app_name)) + "/" + getString(R.string.folder_mute_video));
            if (!this.outputDir.exists()) {
                this.outputDir.mkdirs();
            }
        } else {
            this.outputDir = new File(getDir(getString(R.string.app_name), 0), getString(R.string.folder_mute_video));
            this.outputDir.mkdirs();
        }
        this.videoPath = APPHelper.selectedVideoPath;
        // The File is used only to read its length for the size label; length() returns 0 when the
        // file does not exist.
        this.videoFile = new File(this.videoPath);
        File file = new File(this.videoPath);
        if (file.exists()) {
            // Shows only the text before the first underscore: "clip_123.mp4" gives "clip", and a
            // name with no underscore is shown whole. The label is left unset when the file is
            // missing.
            this.videoNameText.setText(file.getName().split("_", 2)[0]);
        }
        this.videoSizeText.setText(APPHelper.formatSize(this.videoFile.length()));
        // One dialog is built here and reused for every conversion; setCancelable(false) means
        // back or an outside tap won't dismiss it, so the cancel button is the only way out.
        this.progressDialog = new Dialog(this);
        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setContentView(R.layout.dialog_progress);
        this.progressDialog.setCancelable(false);
        // Starts the drain loop that applies the statistics updates queued below.
        uiHandler.postDelayed(uiActionDrainer, 250L);
        Config.enableLogCallback(new LogCallback() {
            public final void onLog(LogMessage message) {
                Log.d(TAG, message.text);
            }
        });

        Config.enableStatisticsCallback(new StatisticsCallback() {
            // Does not touch views directly: it hands a Callable to the queue, and uiActionDrainer
            // applies it on the handler's thread.
            public final void onStatistics(final Statistics statistics) {
                Log.d("mobile-ffmpeg", String.format("frame: %d, time: %d", new Object[]{Integer.valueOf(statistics.frameNumber), Integer.valueOf(statistics.timeMs)}));
                enqueueUiAction(new Callable<java.lang.Void>() {
                    public java.lang.Void call() {
                        MuteVideoActivity.this.lastStatistics = statistics;
                        // Progress is shown only when timeMs is positive, so the zero-time
                        // statistics at the start of a run leave the dialog at 0%.
                        if (MuteVideoActivity.this.lastStatistics != null) {
                            int i = MuteVideoActivity.this.lastStatistics.timeMs;
                            if (i > 0) {
                                BigDecimal divide;
                                String bigDecimal = "0";
                                try {
                                    // Percent = timeMs * 100 / totalOutputDuration, rounded to
                                    // zero decimals with mode 4 (ROUND_HALF_UP). For example 4500
                                    // ms of a 9000 ms video gives 450000 / 9000 = "50", and 4505
                                    // ms gives 50.05, which rounds to "50". If totalOutputDuration
                                    // is 0, divide throws, the catch keeps "0", and the bar stays
                                    // at 0.
                                    divide = new BigDecimal(i).multiply(new BigDecimal(100)).divide(new BigDecimal(MuteVideoActivity.this.totalOutputDuration), 0, 4);
                                    bigDecimal = divide.toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.e("percent value:timeInMilliseconds:::", String.valueOf(i));
                                Log.e("percent value:totalOutputVideoDuration:::", "" + MuteVideoActivity.this.totalOutputDuration);
                                Log.e("percent value:completePercentage:::", String.valueOf(bigDecimal));
                                MuteVideoActivity.this.progressPercentText.setText(bigDecimal + "%");
                                MuteVideoActivity.this.progressText.setText(bigDecimal);
                                // parseInt works because the scale-0 result has no decimal point.
                                MuteVideoActivity.this.progressBar.setProgress(Integer.parseInt(bigDecimal));
                            }
                        }
                        return null;
                    }
                });
            }
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            // Each start sets the URI again and seeks to the seek bar's position, so playback
            // resumes where the bar was left. The videoDuration read before the URI is set is
            // replaced once onPrepared reads the prepared duration.
            public final void onClick(View v) {
                if (!MuteVideoActivity.this.isPlaying) {
                    MuteVideoActivity.this.videoDuration = videoView.getDuration();
                    videoView.setVideoURI(Uri.parse(MuteVideoActivity.this.videoPath));
                    videoView.seekTo(seekBar.getProgress());
                    videoView.start();
                    playButton.setBackgroundResource(R.drawable.btn_pause);
                    isPlaying = Boolean.TRUE;
                    videoView.setMediaController(null);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        // Only after preparation is the real duration known. It then becomes the
                        // seek bar maximum and the end-time label, and the progress poller starts
                        // 200 ms later.
                        public final void onPrepared(MediaPlayer mp) {
                            try {
                                videoDuration = videoView.getDuration();
                                seekBar.setMax(videoDuration);
                                progressHandler.postDelayed(progressUpdater, 200);
                                startTimeText.setText("00:00");
                                endTimeText.setText(APPHelper.formatDuration(videoDuration) + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only drags by the user seek the player, so the poller's own
                            // setProgress calls don't trigger a seek back.
                            if (fromUser) {
                                videoView.seekTo(progress);
                            }
                        }

                        public final void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public final void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    // Resets the button, the flag, the position, the bar and the time text to the
                    // start. It also stops the updater so it doesn't keep polling.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public final void onCompletion(MediaPlayer mp) {
                            videoView.seekTo(100);
                            playButton.setBackgroundResource(R.drawable.btn_play);
                            videoView.seekTo(0);
                            seekBar.setProgress(0);
                            startTimeText.setText("00:00");
                            progressHandler.removeCallbacks(progressUpdater);
                            isPlaying = Boolean.FALSE;
                        }
                    });
                    return;
                }
                // Pause path: stops the poller so the bar stays where playback stopped.
                videoView.pause();
                progressHandler.removeCallbacks(progressUpdater);
                playButton.setBackgroundResource(R.drawable.btn_play);
                isPlaying = Boolean.FALSE;
            }
        });

        // onCreate already runs on the UI thread, so runOnUiThread runs this at once. It
        // auto-starts playback from the seek bar's initial position and installs the same
        // prepared, seek and completion listeners as the play button.
        runOnUiThread(new Runnable() {
            public final void run() {

                videoDuration = videoView.getDuration();
                videoView.seekTo(seekBar.getProgress());
                videoView.setVideoURI(Uri.parse(MuteVideoActivity.this.videoPath));
                videoView.start();
                playButton.setBackgroundResource(R.drawable.btn_pause);
                isPlaying = Boolean.TRUE;
                videoView.setMediaController(null);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public final void onPrepared(MediaPlayer mp) {
                        try {
                            videoDuration = videoView.getDuration();
                            seekBar.setMax(videoDuration);
                            progressHandler.postDelayed(progressUpdater, 200);
                            startTimeText.setText("00:00");
                            endTimeText.setText(APPHelper.formatDuration(videoDuration) + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            videoView.seekTo(progress);
                        }
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Same reset as the play button's completion listener: controls back to the start,
                // poller stopped, isPlaying cleared.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public final void onCompletion(MediaPlayer mp) {
                        videoView.seekTo(100);
                        playButton.setBackgroundResource(R.drawable.btn_play);
                        videoView.seekTo(0);
                        seekBar.setProgress(0);
                        startTimeText.setText("00:00");
                        progressHandler.removeCallbacks(progressUpdater);
                        isPlaying = Boolean.FALSE;
                    }
                });

            }
        });

        convertButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                v.startAnimation(MuteVideoActivity.this.buttonPushAnimation);
                // A click does nothing at all when this public folder neither exists nor can be
                // created.
                File folder = Environment.getExternalStoragePublicDirectory(APPHelper.rootFolderName.trim());

                if (folder.exists() || folder.mkdir()) {
                    String imageName = "MuteVideo_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
                    File myDir = new File(folder, "MuteVideo");
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    String fname = imageName + ".mp4";

                    @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                    String fileName = "fast_forward" + timeStamp + "MuteVideo.mp4";
                    // The output file name carries the current time to the second in US locale,
                    // and it goes into outputDir chosen in onCreate, not into the folder checked
                    // above.
                    outputFile = new File(outputDir + "/" + fileName);
                    // Arguments: "-y" overwrites an existing output, "-an" drops all audio, and
                    // "-vcodec copy" keeps the video stream as it is instead of re-encoding it.
                    final String[] complexCommand = {"-y", "-i", MuteVideoActivity.this.videoPath, "-an", "-b:v", "2097k", "-r", "60", "-vcodec", "copy", "-preset", "ultrafast", outputFile.toString()};
                    totalOutputDuration = (int) APPHelper.getDurationMs(MuteVideoActivity.this, Uri.parse(videoPath));
                    // Statistics and the dialog widgets are reset before the dialog opens, so a
                    // second conversion starts again from 0% instead of the last run's value.
                    lastStatistics = null;
                    Config.resetStatistics();
                    // The dialog views are looked up on every click, and the fields are shared
                    // with the statistics callback, which writes to them.
                    progressPercentText = progressDialog.findViewById(R.id.tv_progress_per);
                    progressText = progressDialog.findViewById(R.id.tv_progress);
                    cancelButton = progressDialog.findViewById(R.id.rl_cancel);
                    progressMessageText = progressDialog.findViewById(R.id.tv_msg);
                    progressBar = progressDialog.findViewById(R.id.animate_progress_bar);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    progressPercentText.setText("0%");
                    progressText.setText("0");
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View v) {
                            // Cancels by the stored id and deletes the partial output; onComplete
                            // then sees the cancel code and shows the warning toast.
                            FfmpegExecutor.cancel(ffmpegExecutionId);
                            APPHelper.deleteFile(MuteVideoActivity.this, outputFile.toString());
                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.show();
                    ffmpegExecutionId = FfmpegExecutor.execute(complexCommand, new ExecuteCallback() {

                        @Override
                        public void onComplete(int rc) {
                            Log.d(TAG, String.format("FFmpeg process exited with rc %d.", Integer.valueOf(rc)));
                            Log.d(TAG, "FFmpeg process output:");
                            Config.printLastCommandOutput();
                            // The dialog is dismissed for every exit code before the result is
                            // handled.
                            progressDialog.dismiss();
                            if (rc == 0) {
                                Log.d(TAG, "Video Creation completed successfully; playing video.");
                                // The preview player is stopped before the next screen opens, so
                                // the two do not play at the same time.
                                if (videoView != null && videoView.isPlaying()) {
                                    videoView.stopPlayback();
                                }

                                APPHelper.previewFlag = false;
                                Intent intent = new Intent(MuteVideoActivity.this, VideoPreviewActivity.class);
                                // The new file's path goes to the preview screen under the
                                // "videourl" extra; finish() then removes this screen from the
                                // back stack.
                                intent.putExtra("videourl", outputFile.toString());
                                startActivity(intent);
                                MuteVideoActivity.this.finish();
                            } else if (rc == 255) {
                                Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                                EuConsentHelper.showWarningToast(MuteVideoActivity.this, "Command execution cancelled by user.");
                            } else {
                                EuConsentHelper.showErrorToast(MuteVideoActivity.this, "Video Creation failed. Please check log for the details.");
                                Log.d(TAG, String.format("Video Creation failed with rc=%d.", Integer.valueOf(rc)));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Safe to call from any thread, because the queue is concurrent; the action runs on the next
     * drain, within about 250 ms.
     */
    public static void enqueueUiAction(Callable callable) {
        uiActionQueue.add(callable);
    }

    /**
     * Checked on every resume: the banner is hidden when ads are removed or there is no network.
     * EEA users without stored consent get the consent request, and no banner is built on that
     * pass. Store users get a banner, and every other case hides it.
     */
    public void onResume() {
        super.onResume();
        if (!AdFlags.getInstance().getBoolean("REMOVE_ADS")) {
            boolean isInternetPresent = EuConsentHelper.checkNetworkConnected(this);
            if (!isInternetPresent) {
                hideAdBanner();
            } else if (AdFlags.getInstance().getBoolean("EEA_USER") && !AdFlags.getInstance().getBoolean("ADS_CONSENT_SET")) {
                EuConsentHelper.requestConsent(this, this);
            } else if (AdFlags.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY")) {
                Bundle extras = new Bundle();
                // "npa" = "1" is the AdMob extra for non-personalised ads; it is attached only
                // when SHOW_NON_PERSONALIZE_ADS is set.
                extras.putString("npa", "1");
                if (AdFlags.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                    this.adRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                } else {
                    this.adRequest = new AdRequest.AdRequestBuilder().build();
                }
                this.adLayout = findViewById(R.id.ad_layout);
                this.adLayout.setVisibility(View.VISIBLE);
                // Old ad views are removed first, so repeated resumes don't stack banners.
                this.adLayout.removeAllViews();
                AdView adView = new AdView(this);
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                // The banner width is in dp: widthPixels / density, cut to an int. A 1080 px
                // screen at density 2.625 gives 411.4, which becomes 411.
                adView.setAdSize(AdSizes.getAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density)));
                adView.setAdUnitId(EUGeneralHelper.bannerAdUnitId);
                adView.loadAd(this.adRequest);
                this.adLayout.addView(adView);
            } else {
                hideAdBanner();
            }
        } else {
            hideAdBanner();
        }
    }

    /**
     * Looks the layout up again because adLayout may not have been set yet on this path.
     */
    private void hideAdBanner() {
        this.adLayout = findViewById(R.id.ad_layout);
        this.adLayout.setVisibility(View.GONE);
    }

    /**
     * Finishes directly instead of calling super.
     */
    public void onBackPressed() {
        finish();
    }
}
