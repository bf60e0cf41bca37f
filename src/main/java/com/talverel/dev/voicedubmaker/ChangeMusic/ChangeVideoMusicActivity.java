/*
 * Lets the user pick a song, cut a section of it to the length of the selected video, preview the
 * video and song together, and write a new MP4 whose picture comes from the video and whose sound
 * comes from the song. The video path and the picked song path arrive through APPHelper fields.
 * onCreate wires the views and listeners, onActivityResult takes the picked song and sets up the
 * range bar, the apply button trims the song with FFmpeg, and the save button merges the video
 * with that audio. Both FFmpeg runs report progress through a statistics callback that queues UI
 * updates, which uiActionRunner executes every 250 ms. Playback state lives in fields that every
 * listener reads and writes, chiefly videoPlaying, audioPlaying, replaceAudioMode, audioPlayer and
 * startPositionMs.
 */
package com.talverel.dev.voicedubmaker.ChangeMusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.EUGeneralHelper;
import com.talverel.dev.voicedubmaker.Music.SongsListActivity;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.VideoPreviewActivity;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.consent.AdFlags;
import app.consent.AdRequest;
import common.AdSizes;
import common.ErrorFormatter;
import app.consent.EuConsentHelper;
import common.ExecuteCallback;
import common.FfmpegExecutor;
import common.LogCallback;
import common.LogMessage;
import common.RangeSeekbarChangeListener;
import common.Statistics;
import common.StatisticsCallback;

/**
 * Holds the media players, FFmpeg run state and view references for the change-music screen. The
 * listeners created in onCreate share these fields directly, so their values depend on the order
 * of the user's actions: picking a song, moving the range, applying, playing and saving.
 */
public class ChangeVideoMusicActivity extends AppCompatActivity {

    VideoView videoView;
    /**
     * Id returned by FfmpegExecutor.execute for the merge started by the save button; the trim run
     * stores its own id in trimExecutionId.
     */
    long convertExecutionId;
    public String v_intro_input_video;
    TextView saveButtonText;
    File outputFile;
    /**
     * Set in onCreate to the newest instance. Because it is static, it keeps pointing at that
     * instance until another onCreate replaces it.
     */
    public static Activity currentActivity;
    /**
     * Length in milliseconds of the input being processed, used as the denominator of the progress
     * percentage. The save button sets it from the video and the apply button sets it from the
     * source song.
     */
    int outputDuration;
    RelativeLayout adLayout;
    RelativeLayout cancelLayout;
    TextView progressMessageText;
    /**
     * Decides in onCreate whether outputDir is a private app folder or a public one.
     */
    boolean sdCardMounted;
    /**
     * Folder where the merged MP4 is written; the save button builds outputFile inside it.
     */
    File outputDir;
    Dialog progressDialog;
    Statistics encodingStats;
    /**
     * UI work queued by the FFmpeg statistics callback and run by uiActionRunner, so the callback
     * itself never touches views. The queue is static and concurrent, so any thread may add to it
     * and every instance shares it.
     */
    protected static final Queue<Callable> uiActions = new ConcurrentLinkedQueue<>();
    protected static final Handler uiHandler = new Handler();
    // Drains the queued UI actions, then reschedules itself every 250 ms.
    protected static final Runnable uiActionRunner = new Runnable() {
        @Override
        public void run() {
            Callable action;
            // Keeps polling until the queue is empty, so actions added while the loop runs are
            // handled in the same pass. A failing action is logged, and the loop moves on to the
            // next one.
            do {
                action = ChangeVideoMusicActivity.uiActions.poll();
                if (action != null) {
                    try {
                        action.call();
                    } catch (Exception e) {
                        Log.e("Change Music:", String.format("Running UI action received error.%s", ErrorFormatter.format(e)));
                    }
                }
            } while (action != null);
            // The runner reposts itself unconditionally, so once started it keeps running.
            // onCreate posts it again each time it runs, and each posted copy reposts itself.
            uiHandler.postDelayed(this, 250);
        }
    };
    /**
     * Safe to call from any thread. The caller gets nothing back, and the action runs on the
     * runner's next pass, up to 250 ms later.
     */
    public static void enqueueUiAction(Callable action) {
        uiActions.add(action);
    }
    RelativeLayout selectSongButton;
    TextView songNameText;
    TextView startTimeView,endTimeView;
    ImageView videoPlayButton,audioPlayButton;
    SeekBar videoSeekBar;
    /**
     * Moves the video seek bar while the video plays. It is first posted from onPrepared and stops
     * rescheduling itself once playback stops.
     */
    Runnable videoProgressTask =new ProgressUpdater();
    Handler videoProgressHandler=new Handler();
    /**
     * videoDuration is the video length in milliseconds as VideoView reports it. audioDuration is
     * set in onPrepared from the video player's length in whole seconds (45300 ms gives 45). It
     * serves as the trim length and as the range bar's fixed gap.
     */
    int videoDuration,audioDuration;
    TextView currentTimeText, totalTimeText;
    TextView progressText, progressPercentText;
    /**
     * The two play buttons read these flags to choose between starting and pausing, and every
     * start or pause path updates them.
     */
    Boolean videoPlaying,audioPlaying = false;
    MediaPlayer audioPlayer;
    /**
     * Null until a song is picked, and the save button refuses to run while it is null. The apply
     * button replaces it with the trimmed file's path, so a later save uses the trimmed section.
     */
    Uri audioUri=null;
    /**
     * Once true, every onPrepared mutes the video's own track and plays audioPlayer alongside it.
     * Pausing or completing the video then also pauses or releases the audio.
     */
    boolean replaceAudioMode=false;
    Handler delayHandler = new Handler();
    Runnable delayedTask;
    /**
     * Offset in the song, in milliseconds, where the audio preview starts. It is set from the
     * range bar's left thumb in seconds times 1000, and reset to 0 after a trim because the
     * trimmed file already begins there.
     */
    int startPositionMs = 0;
    AnimateHorizontalProgressBar progressBar;
    int playbackEndMs = 0;
    /**
     * Holds the pending auto-pause runnables that stop the audio preview after one video length.
     * pauseAudio clears every one of them.
     */
    Handler audioStopHandler = new Handler();
    RelativeLayout rangeSeekLayout;
    LinearLayout audioSeekLayout;
    CrystalRangeSeekbar audioSeekbar;
    Button applyButton;
    AdRequest adRequest;
    long trimExecutionId;
    RelativeLayout audioInfoLayout;
    int startOffset = 0;
    // The range starts at 0 until the range bar reports one.
    String startTime = "00:00:00", endTime,trimmedAudioPath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_music_video);
        currentActivity = this;

        videoView = findViewById(R.id.change_videoView);
        selectSongButton = findViewById(R.id.btn_selectsong);
        songNameText = findViewById(R.id.text_song);
        saveButtonText=findViewById(R.id.txt_save);
        videoSeekBar = findViewById(R.id.seekbarVideo);
        currentTimeText = findViewById(R.id.tvStartVideo);
        totalTimeText = findViewById(R.id.tvEndVideo);
        videoPlayButton=findViewById(R.id.btnPlayVideo);
        audioInfoLayout = findViewById(R.id.audio_info_layout);
        sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Without mounted external storage, output goes to a folder inside a private app
        // directory. Otherwise it goes to a public folder created on demand.
        if (! sdCardMounted){
            outputDir = new File(getDir(getString(R.string.app_name), MODE_PRIVATE), getString(R.string.folder_change_music));
            outputDir.mkdirs();
        }else {
            outputDir = new File(Environment.getExternalStoragePublicDirectory(getString(R.string.app_name)) + "/" + getString(R.string.folder_change_music));
            if (!outputDir.exists()) outputDir.mkdirs();

        }
        rangeSeekLayout = findViewById(R.id.rangseek_layout);
        // The range controls stay hidden until onActivityResult receives a picked song.
        if (rangeSeekLayout.getVisibility() == View.VISIBLE) {
            rangeSeekLayout.setVisibility(View.GONE);
        }
        audioSeekLayout = findViewById(R.id.audio_seek_layout);
        audioSeekbar = findViewById(R.id.audio_seek);
        startTimeView = findViewById(R.id.adtxtstart);
        endTimeView =findViewById(R.id.adtxtend);
        applyButton =findViewById(R.id.button_apply);
        audioPlayButton=findViewById(R.id.btnPlayAudio);
        // Path of the video chosen before this screen opened. Playback and the listener setup
        // below only happen when it is non-null.
        v_intro_input_video=APPHelper.selectedVideoPath;

        // One dialog is built here and reused for both FFmpeg runs. It cannot be cancelled by back
        // or an outside tap, so only the run's completion or the cancel layout wired in
        // showProgressDialog closes it.
        progressDialog = new Dialog(this);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);

        // Starts draining uiActions so the progress updates queued below reach the dialog.
        uiHandler.postDelayed(uiActionRunner, 250);
        // Copies every FFmpeg log line to logcat under the screen's tag.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void onLog(LogMessage message) {
                Log.d("Change Music:", message.text);
            }
        });
        // Each statistics report is turned into a queued action. The dialog's views are changed
        // only when uiActionRunner runs that action.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void onStatistics(final Statistics statistics) {
                Log.d("mobile-ffmpeg", String.format("frame: %d, time: %d", statistics.frameNumber, statistics.timeMs));


                enqueueUiAction(new Callable() {
                    @Override
                    public Object call() {
                        encodingStats = statistics;
                        if (encodingStats != null) {
                            int timeMs = encodingStats.timeMs;
                            // Reports with no elapsed time leave the dialog as it is.
                            if (timeMs > 0) {
                                String completePercentage = "0";
                                try {
                                    // Percentage is timeMs × 100 / outputDuration, rounded half up
                                    // to a whole number. For example, 4500 ms into an 18000 ms
                                    // video gives 450000 / 18000 = 25, shown as "25%". If
                                    // outputDuration is 0, the division throws, the catch prints
                                    // it, and "0" is shown.
                                    completePercentage = new BigDecimal(timeMs).multiply(new BigDecimal(100)).divide(new BigDecimal(outputDuration), 0, BigDecimal.ROUND_HALF_UP).toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.e("percent value:timeInMilliseconds:::", String.valueOf(timeMs));
                                Log.e("percent value:totalOutputVideoDuration:::", String.valueOf(outputDuration));
                                Log.e("percent value:completePercentage:::", String.valueOf(completePercentage));
                                progressPercentText.setText(completePercentage + "%");
                                progressText.setText(completePercentage);
                                // parseInt succeeds because scale 0 leaves no decimal point in the
                                // string.
                                progressBar.setProgress(Integer.parseInt(completePercentage));
                            }
                        }
                        return null;
                    }
                });
            }
        });


        // Starts the selected video at once and wires its prepared, seek and completion listeners.
        // The same wiring appears again after a successful trim and in the video play button, so a
        // change to one copy needs the same change in the other two.
        runOnUiThread(new Runnable() {
            public void run() {
                if(v_intro_input_video!=null) {
                    videoDuration = videoView.getDuration();

                    videoView.setVideoURI(Uri.parse(v_intro_input_video));
                    videoView.seekTo(0);
                    videoView.start();
                    videoPlayButton.setBackgroundResource(R.drawable.btn_pause);
                    videoPlaying=true;
                    videoView.setMediaController(null);
                    // Runs once the video has loaded, the first point where its real duration is
                    // known, so durations, seek bar range and labels are all set here.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            videoDuration = videoView.getDuration();
                            audioDuration = (mp.getDuration()/1000);
                            // The seek bar's maximum is the duration in milliseconds, so its
                            // progress equals the playback position in milliseconds.
                            videoSeekBar.setMax(videoDuration);
                            // First tick of ProgressUpdater, which then reschedules itself every
                            // 500 ms.
                            videoProgressHandler.postDelayed(videoProgressTask, 200);
                            currentTimeText.setText("00:00");
                            totalTimeText.setText("" + APPHelper.formatDuration(videoDuration));

                            if (replaceAudioMode) {
                                // Mutes the video's own track so that only the chosen song is
                                // heard in the preview.
                                mp.setVolume(0, 0);
                                if (audioPlayer != null) {
                                    audioPlayer.start();
                                    // The song is started and then moved to startPositionMs, so
                                    // the preview begins at the range bar's start.
                                    audioPlayer.seekTo(startPositionMs);
                                    // Looping lets a song shorter than the video keep playing for
                                    // the whole preview.
                                    audioPlayer.setLooping(true);
                                    audioPlaying = true;
                                    audioPlayButton.setBackgroundResource(R.drawable.btn_pause);
                                    // Pauses the song after one video length. A 30000 ms video
                                    // pauses the audio 30 seconds after this point.
                                    audioStopHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pauseAudio();
                                        }
                                    }, videoDuration);
                                }
                            }
                        }
                    });

                    videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            // Only drags by the user seek, so the setProgress calls from
                            // ProgressUpdater do not feed back into seeking.
                            if(fromUser) {
                                videoView.seekTo(progress);
                                if (audioPlayer != null) {
                                    // The song is moved to the same millisecond value as the
                                    // video.
                                    audioPlayer.seekTo(progress);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    // On completion the controls are reset to the start and progress polling
                    // stops. In replace mode the song player is stopped, released and set to null,
                    // so code that checks audioPlayer for null skips the audio until a new player
                    // is created.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer mp) {
                            videoView.seekTo(100);
                            videoPlayButton.setBackgroundResource(R.drawable.btn_play);
                            videoView.seekTo(0);
                            videoSeekBar.setProgress(0);
                            currentTimeText.setText("00:00");
                            videoProgressHandler.removeCallbacks(videoProgressTask);
                            if (replaceAudioMode) {
                                if (delayHandler != null) {
                                    delayHandler.removeCallbacks(delayedTask);
                                }
                                if (audioPlayer != null) {
                                    audioPlayer.stop();
                                    audioPlayer.release();
                                    audioPlayer = null;
                                    audioPlayButton.setBackgroundResource(R.drawable.btn_play);
                                }
                            }
                        }
                    });
                }
            }
        });
        // Stops all playback before opening the song list. Request code 101 is the one
        // onActivityResult checks.
        selectSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ChangeVideoMusicActivity.this, SongsListActivity.class);

                if (delayHandler != null) {
                    delayHandler.removeCallbacks(delayedTask);
                }
                // The old player is released here because onActivityResult creates a fresh one for
                // the picked song.
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                    audioPlayButton.setBackgroundResource(R.drawable.btn_play);
                }
                if (videoView!=null){
                    videoView.pause();
                    videoProgressHandler.removeCallbacks(videoProgressTask);
                    videoPlayButton.setBackgroundResource(R.drawable.btn_play);
                    videoPlaying=false;
                    if (replaceAudioMode) {
                        pauseAudio();
                    }
                }

                startActivityForResult(intent, 101);
            }
        });
        saveButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picked or trimmed song is required; otherwise only a toast is shown.
                if (audioUri!=null) {

                    if (videoView!=null){
                        videoView.pause();
                        videoProgressHandler.removeCallbacks(videoProgressTask);
                        videoPlayButton.setBackgroundResource(R.drawable.btn_play);
                        videoPlaying=false;
                        if (replaceAudioMode) {
                            pauseAudio();
                        }
                    }

                    // The encode runs only if this public folder exists or mkdir succeeds. The
                    // output file itself is written inside outputDir.
                    File outputFolder = Environment.getExternalStoragePublicDirectory("Change Video Background Music");
                    boolean var = true;
                    if (!outputFolder.exists())
                        var = outputFolder.mkdir();
                    if (var) {
                        File outputFolder1 = new File(outputFolder, "ChangeMusic");
                        if (!outputFolder1.exists()) {
                            outputFolder1.mkdir();
                        }
                        String vInputVideo =v_intro_input_video;

                        // After apply, audioUri holds a plain path with no scheme, so
                        // getFilePathFromUri falls through to uri.getPath() and returns that path.
                        String audioPath = getFilePathFromUri(ChangeVideoMusicActivity.this, audioUri);
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        // The file name is "ChangeMusic_" plus a yyyyMMdd_HHmmss timestamp and
                        // ".mp4", so each save writes a new file.
                        String voice = "ChangeMusic_" + timeStamp + ".mp4";

                        outputFile = new File(outputDir + "/" + voice);
                        // The command takes the picture from input 0 and the sound from input 1
                        // via the -map options, so the video's original sound is dropped. It
                        // scales to 320x240 at 30 fps with mpeg4 and writes stereo audio at 22050
                        // Hz. -shortest ends the output with the shorter stream: a longer song is
                        // cut at the video's end, and a shorter one ends the output early.
                        String[] commands = new String[]{
                                "-y",
                                "-i", vInputVideo,
                                "-i", audioPath,
                                "-strict", "experimental",
                                "-preset", "veryfast",
                                "-map", "0:v",
                                "-map", "1:a",
                                "-s", "320x240",
                                "-r", "30",
                                "-b", "15496k",
                                "-vcodec", "mpeg4",
                                "-ab", "48000",
                                "-ac", "2",
                                "-ar", "22050",
                                "-shortest",
                                outputFile.toString()
                        };
                        // Progress for the merge is measured against the video's length.
                        outputDuration = (int) APPHelper.getDurationMs(ChangeVideoMusicActivity.this, Uri.parse(vInputVideo));
                        // The dialog is shown before execute so the statistics are reset and the
                        // dialog's view fields are filled before any progress arrives.
                        showProgressDialog();
                        convertExecutionId = FfmpegExecutor.execute(commands, new ExecuteCallback() {
                            @Override
                            public void onComplete(int returnCode) {
                                Log.d("Change Music:", String.format("FFmpeg process exited with rc %d.", returnCode));
                                Log.d("Change Music:", "FFmpeg process output:");
                                Config.printLastCommandOutput();
                                // The dialog closes whatever the return code is.
                                progressDialog.dismiss();
                                // A return code of 0 opens the preview screen with the output path
                                // and closes this screen. 255 is reported as a user cancel. Any
                                // other code shows an error toast, and the user stays here.
                                if (returnCode == 0) {
                                    Log.d("Change Music:", "Video Creation completed successfully; playing video.");
                                    APPHelper.previewFlag=false;
                                    Intent intent = new Intent(ChangeVideoMusicActivity.this, VideoPreviewActivity.class);
                                    intent.putExtra("videourl", outputFile.toString());
                                    startActivity(intent);
                                    finish();
                                }  else if (returnCode == 255) {
                                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                                    EuConsentHelper.showWarningToast(ChangeVideoMusicActivity.this, "Command execution cancelled by user.");
                                } else {
                                    EuConsentHelper.showErrorToast(ChangeVideoMusicActivity.this, "Video Creation failed. Please check log for the details.");
                                    Log.d("Change Music:", String.format("Video Creation failed with rc=%d.", returnCode));
                                }
                            }
                        });
                    }
                }
                else {
                    Toast.makeText(ChangeVideoMusicActivity.this,"please Select Audio File",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Trims the picked song from startTime for audioDuration seconds into a scratch file. On
        // success it rebuilds the audio player on that file and restarts the muted video with the
        // song.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                     // This is set before any check, so from here on every onPrepared mutes the
                     // video, even when no trim follows.
                     replaceAudioMode = true;
                     File folder = Environment.getExternalStoragePublicDirectory("Change Video Background Music");
                     String inputaudiofilename=getFilePathFromUri(ChangeVideoMusicActivity.this,audioUri);

                String extension=null;
                // With no song picked the path is null and nothing further happens.
                if (inputaudiofilename!=null) {
                    // For a path ending "song.mp3" this yields "mp3", giving "Trim_audio.mp3". The
                    // extension is kept because -acodec copy writes the stream without
                    // re-encoding.
                    extension = APPHelper.substringAfterLast(inputaudiofilename, ".");

                    boolean var = true;
                    if (!folder.exists())
                        var = folder.mkdir();
                    if (var) {
                        String ext = "." + extension;
                        // The scratch folder is wiped and recreated on every apply, so only the
                        // latest trim exists.
                        File trimFolder = new File(folder, ".TrimAudio");
                        if (trimFolder.exists()) {
                            deleteRecursive(trimFolder);
                        }
                        trimFolder.mkdir();
                        trimmedAudioPath = new File(trimFolder, "Trim_audio" + ext).getAbsolutePath();
                        // From now on the save button merges this trimmed file rather than the
                        // whole song.
                        audioUri = Uri.parse(trimmedAudioPath);
                        // Cut the selected audio from the chosen start for the video's length.
                        String[] commands = new String[]{
                                "-y",
                                "-i", inputaudiofilename,
                                "-ss", startTime,
                                "-t", String.valueOf(audioDuration),
                                "-preset", "veryfast",
                                "-acodec", "copy",
                                trimmedAudioPath
                        };
                        // Progress for the trim is measured against the full source song's length.
                        outputDuration = (int) APPHelper.getDurationMs(ChangeVideoMusicActivity.this, Uri.parse(inputaudiofilename));
                        showProgressDialog();
                        trimExecutionId = FfmpegExecutor.execute(commands, new ExecuteCallback() {

                            @Override
                            public void onComplete(int returnCode) {
                                Log.d("Change Music:", String.format("FFmpeg process exited with rc %d.", returnCode));
                                Log.d("Change Music:", "FFmpeg process output:");
                                Config.printLastCommandOutput();
                                progressDialog.dismiss();

                                if (returnCode == 0) {
                                    Log.d("Change Music:", "Video Creation completed successfully; playing video.");
                                    try {

                                        // The previous player is stopped and released, and the
                                        // range controls are hidden, since the trimmed file no
                                        // longer needs a start point chosen.
                                        if (audioPlayer != null) {
                                            if (delayHandler != null) {
                                                delayHandler.removeCallbacks(delayedTask);
                                            }
                                            if (audioPlayer != null) {
                                                audioPlayer.stop();
                                                audioPlayer.release();
                                                audioPlayer = null;
                                                audioPlayButton.setBackgroundResource(R.drawable.btn_play);
                                            }
                                            if (rangeSeekLayout.getVisibility() == View.VISIBLE) {
                                                rangeSeekLayout.setVisibility(View.GONE);
                                            }
                                        }
                                        replaceAudioMode = true;
                                        // prepare() is synchronous here. If it or setDataSource
                                        // throws, the catch below prints the error and the video
                                        // is not restarted.
                                        audioPlayer = new MediaPlayer();
                                        audioPlayer.setDataSource(trimmedAudioPath);
                                        audioPlayer.prepare();
                                        // The trimmed file already begins at the chosen start.
                                        startPositionMs = 0;

                                        // Restarts the video from 0 with the same listener wiring
                                        // as onCreate, so video and trimmed song start together.
                                        if(v_intro_input_video!=null) {
                                            videoDuration = videoView.getDuration();

                                            videoView.setVideoURI(Uri.parse(v_intro_input_video));
                                            videoView.seekTo(0);
                                            videoView.start();
                                            videoPlayButton.setBackgroundResource(R.drawable.btn_pause);
                                            videoPlaying=true;
                                            videoView.setMediaController(null);
                                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                public void onPrepared(MediaPlayer mp) {
                                                    videoDuration = videoView.getDuration();
                                                    audioDuration = (mp.getDuration()/1000);
                                                    videoSeekBar.setMax(videoDuration);
                                                    videoProgressHandler.postDelayed(videoProgressTask, 200);
                                                    currentTimeText.setText("00:00");
                                                    totalTimeText.setText("" + APPHelper.formatDuration(videoDuration));

                                                    if (replaceAudioMode) {
                                                        mp.setVolume(0, 0);
                                                        if (audioPlayer != null) {
                                                            audioPlayer.start();
                                                            audioPlayer.seekTo(startPositionMs);
                                                            audioPlayer.setLooping(true);
                                                            audioPlaying = true;
                                                            audioPlayButton.setBackgroundResource(R.drawable.btn_pause);
                                                            audioStopHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pauseAudio();
                                                                }
                                                            }, videoDuration);
                                                        }
                                                    }
                                                }
                                            });

                                            videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                                    if(fromUser) {
                                                        videoView.seekTo(progress);
                                                        if (audioPlayer != null) {
                                                            audioPlayer.seekTo(progress);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {

                                                }

                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {

                                                }
                                            });

                                            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                public void onCompletion(MediaPlayer mp) {
                                                    videoView.seekTo(100);
                                                    videoPlayButton.setBackgroundResource(R.drawable.btn_play);
                                                    videoView.seekTo(0);
                                                    videoSeekBar.setProgress(0);
                                                    currentTimeText.setText("00:00");
                                                    videoProgressHandler.removeCallbacks(videoProgressTask);
                                                    if (replaceAudioMode) {
                                                        if (delayHandler != null) {
                                                            delayHandler.removeCallbacks(delayedTask);
                                                        }
                                                        if (audioPlayer != null) {
                                                            audioPlayer.stop();
                                                            audioPlayer.release();
                                                            audioPlayer = null;
                                                            audioPlayButton.setBackgroundResource(R.drawable.btn_play);
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (returnCode == 255) {
                                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                                    EuConsentHelper.showWarningToast(ChangeVideoMusicActivity.this, "Command execution cancelled by user.");
                                } else {
                                    EuConsentHelper.showErrorToast(ChangeVideoMusicActivity.this, "Video Creation failed. Please check log for the details.");
                                    Log.d("Change Music:", String.format("Video Creation failed with rc=%d.", returnCode));
                                }
                            }
                        });
                    }
                }
            }
        });

        // When the video is stopped, it is reloaded and played from the start rather than resumed.
        // When it is playing, the video is paused, and in replace mode the song is paused too.
        videoPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!videoPlaying) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (v_intro_input_video != null) {
                                videoDuration = videoView.getDuration();

                                videoView.setVideoURI(Uri.parse(v_intro_input_video));
                                videoView.seekTo(0);
                                videoView.start();
                                videoPlayButton.setBackgroundResource(R.drawable.btn_pause);
                                videoPlaying = true;
                                videoView.setMediaController(null);
                                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    public void onPrepared(MediaPlayer mp) {
                                        videoDuration = videoView.getDuration();
                                        audioDuration = (mp.getDuration()/1000);
                                        videoSeekBar.setMax(videoDuration);
                                        videoProgressHandler.postDelayed(videoProgressTask, 200);
                                        currentTimeText.setText("00:00");
                                        totalTimeText.setText("" + APPHelper.formatDuration(videoDuration));

                                        if (replaceAudioMode) {
                                            mp.setVolume(0, 0);
                                            if (audioPlayer != null) {
                                                audioPlayer.start();
                                                audioPlayer.seekTo(startPositionMs);
                                                audioPlayer.setLooping(true);
                                                audioPlaying = true;
                                                audioPlayButton.setBackgroundResource(R.drawable.btn_pause);
                                                audioStopHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pauseAudio();
                                                    }
                                                }, videoDuration);
                                            }
                                        }
                                    }
                                });

                                videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                        if(fromUser) {
                                            videoView.seekTo(progress);
                                            if (audioPlayer != null) {
                                                audioPlayer.seekTo(progress);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                });

                                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    public void onCompletion(MediaPlayer mp) {
                                        videoView.seekTo(100);
                                        videoPlayButton.setBackgroundResource(R.drawable.btn_play);
                                        videoView.seekTo(0);
                                        videoSeekBar.setProgress(0);
                                        currentTimeText.setText("00:00");
                                        videoProgressHandler.removeCallbacks(videoProgressTask);
                                        if (replaceAudioMode) {
                                            if (delayHandler != null) {
                                                delayHandler.removeCallbacks(delayedTask);
                                            }
                                            if (audioPlayer != null) {
                                                audioPlayer.stop();
                                                audioPlayer.release();
                                                audioPlayer = null;
                                                audioPlayButton.setBackgroundResource(R.drawable.btn_play);
                                            }
                                        }

                                    }
                                });
                            }
                        }
                    });
                }
                else{
                    // Pausing also removes the progress tick so the seek bar stops moving.
                    if (videoView!=null){
                        videoView.pause();
                        videoProgressHandler.removeCallbacks(videoProgressTask);
                        videoPlayButton.setBackgroundResource(R.drawable.btn_play);
                        videoPlaying=false;
                        if (replaceAudioMode) {
                            pauseAudio();
                        }
                    }
                }


            }
        });

        // Starts the song preview at startPositionMs, with an auto-pause after one video length,
        // or pauses it if it is playing. Nothing happens when no player exists.
        audioPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!audioPlaying){
                    if (audioPlayer!=null) {
                        {
                        audioPlayer.start();
                        audioPlayer.seekTo(startPositionMs);
                        audioPlayer.setLooping(true);
                        audioPlaying = true;
                        audioPlayButton.setBackgroundResource(R.drawable.btn_pause);
                        audioStopHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pauseAudio();
                            }
                        }, videoDuration);
                            }
                        }
                    }
                else{
                    pauseAudio();

                }
            }
        });

    }


    /**
     * Prepares the shared dialog for a new run: it clears the previous statistics, looks up the
     * dialog's views into fields the statistics action uses, sets the bar to 0 of 100 and wires
     * cancel. It must run before FfmpegExecutor.execute, as both buttons do.
     */
    private void showProgressDialog() {
        encodingStats = null;
        Config.resetStatistics();
        progressPercentText = progressDialog.findViewById(R.id.tv_progress_per);
        progressText = progressDialog.findViewById(R.id.tv_progress);
        cancelLayout = progressDialog.findViewById(R.id.rl_cancel);
        progressMessageText = progressDialog.findViewById(R.id.tv_msg);
        progressBar = progressDialog.findViewById(R.id.animate_progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressPercentText.setText("0%");
        progressText.setText("0");
        // Cancel asks the executor to stop, deletes outputFile if one has been set and closes the
        // dialog.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FfmpegExecutor.cancel();
                if (outputFile != null) {
                    APPHelper.deleteFile(ChangeVideoMusicActivity.this, outputFile.toString());
                }
                progressDialog.dismiss();
            }
        });

        progressDialog.show();
    }

    /**
     * Handles the song list's result: it shows the song name and range controls, creates the
     * preview player and sets up the range bar that picks the trim start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception in this block is swallowed, so a failure part way leaves the screen only
        // partly updated.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 101 && resultCode == RESULT_OK) {

                if (APPHelper.selectedAudioPath != null) {
                    audioInfoLayout.setVisibility(View.VISIBLE);
                    if (rangeSeekLayout.getVisibility() == View.GONE) {
                    rangeSeekLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The picked path is read from APPHelper.selectedAudioPath, not from the returned
                // intent.
                audioUri = Uri.parse(APPHelper.selectedAudioPath);
                audioPlayer = MediaPlayer.create(this, audioUri);
                // Song length in whole seconds: 215000 ms gives 215, shown as "00:03:35".
                int duration = audioPlayer.getDuration() / 1000;
                String totalDuration = formatTime(duration);
                String inputaudiofilename = APPHelper.selectedAudioPath;
                // Everything after the last slash becomes the displayed song name.
                String videoFileName = inputaudiofilename.substring(inputaudiofilename.lastIndexOf("/") + 1);
                songNameText.setText(videoFileName);
                 if(v_intro_input_video!=null) {
                    startTimeView.setText("00:00");
                    endTimeView.setText(totalDuration);
                    // The bar runs from 0 to the song length in seconds, with the whole song
                    // selected at first.
                    audioSeekbar.minValue = audioSeekbar.selectedMinValue = 0f;
                    audioSeekbar.invalidate();
                    audioSeekbar.maxValue = audioSeekbar.selectedMaxValue = duration;
                    audioSeekbar.invalidate();
                    // The video length in seconds is passed as the bar's fixed gap.
                    audioSeekbar.setFixGap(audioDuration);
                    audioSeekbar.setOnRangeSeekbarChangeListener(new RangeSeekbarChangeListener() {
                        @Override
                        public void onRangeChanged(Number minValue, Number maxValue) {
                            Log.e("FixGap :", String.valueOf(videoDuration));
                            // The left thumb is in seconds, so 12 becomes 12000 ms.
                            startPositionMs = minValue.intValue() * 1000;
                            playbackEndMs = videoDuration;
                            // Every range change restarts the preview from the new start and
                            // queues another auto-pause after one video length.
                            if (audioPlayer != null) {
                                audioPlayer.start();
                                audioPlayer.seekTo(startPositionMs);
                                audioPlayer.setLooping(true);
                                audioPlaying = true;
                                audioPlayButton.setBackgroundResource(R.drawable.btn_pause);
                                audioStopHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pauseAudio();
                                    }
                                }, videoDuration);
                            }
                            // startTime feeds the trim's -ss option, so 65 seconds becomes
                            // "00:01:05".
                            startTime = formatTime(minValue.intValue());
                            endTime = formatTime(maxValue.intValue());
                            startTimeView.setText(startTime);
                            endTimeView.setText(endTime);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while the song is playing. It clears every pending callback on audioStopHandler,
     * so no queued auto-pause fires later.
     */
    final void pauseAudio(){
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            audioPlayButton.setBackgroundResource(R.drawable.btn_play);
            audioPlaying = false;
            if (audioStopHandler != null) {
                audioStopHandler.removeCallbacksAndMessages(null);
            }
        }
    }
    /**
     * While the video plays, it copies the position to the seek bar and label and reschedules
     * itself every 500 ms. It stops when playback stops, or when the position equals videoDuration
     * exactly, which also resets the bar to 0.
     */
    final class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                videoSeekBar.setProgress(currentPosition);
                currentTimeText.setText("" + APPHelper.formatDuration(currentPosition));
                if (currentPosition == videoDuration){
                    videoSeekBar.setProgress(0);
                    currentTimeText.setText("00:00");
                    videoProgressHandler.removeCallbacks(videoProgressTask);
                }
                else {
                    videoProgressHandler.postDelayed(videoProgressTask, 500);
                }
            } else {
                videoProgressHandler.removeCallbacks(videoProgressTask);
            }
        }
    }
    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example, 3725 gives h = 1, m
     * = 125 / 60 = 2 and s = 5, so "01:02:05".
     */
    private static String formatTime(int seconds) {
        int h = (seconds / 3600);
        int m = ((seconds % 3600) / 60);
        int s = (seconds % 60);
        return String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
    }
    /**
     * Queries only the "_data" column and returns its value from the first row, or null when there
     * are no rows. The finally block always closes the cursor.
     */
    private static String getDataColumn (Context activity, Uri uri, String selection, String[] args) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] partition = {
                column
        };

        try {
            cursor = activity.getContentResolver().query (
                    uri, partition, selection, args, null);

            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow (column);
                return cursor.getString(column_index);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Turns a picked URI into a file path that FFmpeg and MediaPlayer can open. Document URIs are
     * resolved by provider, content URIs through the "_data" column, and file URIs and anything
     * else through getPath().
     */
    @SuppressLint ("NewApi")
    public static String getFilePathFromUri (Context activity, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri (activity, uri)) {
            if ("com.android.externalstorage.documents".equals (uri.getAuthority())) {
                // A document id such as "primary:Music/song.mp3" splits into "primary" and
                // "Music/song.mp3", and the latter is appended to the external storage root. Ids
                // on other volumes fall through to uri.getPath() at the end.
                final String[] parts = DocumentsContract.getDocumentId (uri).split (":");
                if ("primary".equalsIgnoreCase (parts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if ("com.android.providers.downloads.documents".equals (uri.getAuthority())) {

                final String id = DocumentsContract.getDocumentId (uri);
                // The document id is parsed as a number and appended to the public downloads URI.
                // A non-numeric id makes Long.valueOf throw NumberFormatException to the caller.
                final Uri contentUri = ContentUris.withAppendedId (Uri.parse ("content://downloads/public_downloads"), Long.valueOf (id));
                return getDataColumn (activity, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals (uri.getAuthority())) {
                // An id such as "audio:42" selects the audio table and looks up row 42 by _id. The
                // image and video types map to their own tables.
                final String documentId = DocumentsContract.getDocumentId (uri);
                final String[] parts = documentId.split (":");
                final String type = parts[0];
                Uri contentUri = null;
                if ("image".equals (type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals (type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals (type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = {
                        parts[1]
                };
                return getDataColumn(activity, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase (uri.getScheme())) {
            return getDataColumn (activity, uri, null, null);
        } else if ("file".equalsIgnoreCase (uri.getScheme())) {
            return uri.getPath();
        }
        return uri.getPath();
    }
    /**
     * Deletes depth-first, children before the folder. It stops at the first child that fails and
     * returns false, leaving the rest in place. A null listing is treated as an empty folder.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursive(new File(fileOrDirectory, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        return fileOrDirectory.delete();
    }

    /**
     * Shows a banner only when ads are not removed and the network is up. EEA users without stored
     * consent get a consent request instead, and the method returns early. A banner is built only
     * for GOOGLE_PLAY_STORE_USER_ONLY. In every other case the ad layout is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdFlags.getInstance();
        if (!AdFlags.isEnabled("REMOVE_ADS")) {
            if (EuConsentHelper.checkNetworkConnected(this)) {
                AdFlags.getInstance();
                if (AdFlags.isEnabled("EEA_USER")) {
                    AdFlags.getInstance();
                    if (!AdFlags.isEnabled("ADS_CONSENT_SET")) {
                        EuConsentHelper.requestConsent(ChangeVideoMusicActivity.this, this);
                        // Returning here leaves the ad layout as it was until consent is set.
                        return;
                    }
                }
                AdFlags.getInstance();
                if (AdFlags.isEnabled("GOOGLE_PLAY_STORE_USER_ONLY")) {
                    // The "npa" extra is attached only when SHOW_NON_PERSONALIZE_ADS is enabled.
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    AdFlags.getInstance();
                    if (AdFlags.isEnabled("SHOW_NON_PERSONALIZE_ADS")) {
                        adRequest = new AdRequest.AdRequestBuilder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                    } else {
                        adRequest = new AdRequest.AdRequestBuilder()
                                .build();
                    }
                    adLayout = findViewById(R.id.ad_layout);
                    adLayout.setVisibility(View.VISIBLE);
                    // Old views are removed so repeated resumes do not stack banners.
                    adLayout.removeAllViews();
                    AdView adView = new AdView(this);
                    Display display = getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    float widthPixels = outMetrics.widthPixels;
                    float density = outMetrics.density;
                    // Width in density-independent pixels: 1080 px at density 3.0 gives 360.
                    int adWidth = (int) (widthPixels / density);
                    AdSizes adSize = AdSizes.getAdSize(this, adWidth);
                    adView.setAdSize(adSize);
                    adView.setAdUnitId(EUGeneralHelper.bannerAdUnitId);
                    adView.loadAd(adRequest);
                    adLayout.addView(adView);

                } else {
                    hideAdView();
                }

            } else {
                hideAdView();
            }
        } else {
            hideAdView();
        }
    }

    private void hideAdView() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }
    @Override
    public void onBackPressed() {

    // Stops and releases the audio preview so it does not keep playing after the screen closes.
    if(audioPlayer!=null)
    {
        audioPlayer.stop();
        audioPlayer.release();
        audioPlayer = null;
    }
        finish();
    }

}
