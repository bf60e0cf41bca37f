/*
 * Previews one audio file whose path comes in the "audiopath" intent extra. It shows the file's
 * name, size and duration, and plays and pauses it with a MediaPlayer. A ProgressUpdater posted on
 * the shared handler moves the elapsed-time label and the seek bar every 50 ms. The user can share
 * or delete the file, open My Work, or go home. onResume loads a native ad and an interstitial,
 * and leaving the screen may show the interstitial before finishAllActivities closes the other
 * screens held in static fields. The mediaPlayer field and the handler are shared by the play,
 * pause, seek and release paths, so releasePlayer has to clear both before the player is dropped.
 */
package com.talverel.dev.voicedubmaker.Extractvideomp3;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talverel.dev.voicedubmaker.APPHelper;
import com.talverel.dev.voicedubmaker.ChangeMusic.ChangeVideoMusicActivity;
import com.talverel.dev.voicedubmaker.EUGeneralHelper;
import com.talverel.dev.voicedubmaker.FastForwardActivity;
import com.talverel.dev.voicedubmaker.HomeActivity;
import com.talverel.dev.voicedubmaker.InfoActivity;
import com.talverel.dev.voicedubmaker.Music.SongsListActivity;
import com.talverel.dev.voicedubmaker.MuteVideo.MuteVideoActivity;
import com.talverel.dev.voicedubmaker.MyWorkActivity;
import com.talverel.dev.voicedubmaker.R;
import com.talverel.dev.voicedubmaker.RecordingVideo.RecordVideoActivity;
import com.talverel.dev.voicedubmaker.VideoCropActivity;
import com.talverel.dev.voicedubmaker.VideoPreviewActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.consent.AdFlags;
import app.consent.EuConsentHelper;
import app.consent.AdListener;
import app.consent.AdLoader;
import app.consent.AdRequest;
import app.consent.InterstitialAd;
import app.consent.LoadAdError;
import app.consent.VideoController;
import app.consent.VideoOptions;
import app.consent.NativeAdOptions;
import app.consent.UnifiedNativeAd;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AudioPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * interstitialAdRequest is the request the native ad loader in onResume uses, and adRequest is
     * the one the interstitial uses. Both are rebuilt on each onResume.
     */
    AdRequest interstitialAdRequest, adRequest;
    InterstitialAd interstitialAd;
    UnifiedNativeAd nativeAd;
    RelativeLayout adLayout;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the activity, so
     * posted updaters run on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    LinearLayout homeLayout, shareLayout, deleteLayout, myWorkLayout;
    TextView audioNameView, audioSizeView;
    /**
     * The field starts at 0 in each new instance, so onCreate always reads the length once.
     * File.length() also gives 0 for a missing file.
     */
    private long fileSize;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView startTimeView, endTimeView;
    String audioPath;
    ImageView playImage, pauseImage;
    /**
     * onCreate sets this to the most recently created instance. onBackPressed's list finishes it
     * through this reference.
     */
    public static AudioPreviewActivity instance;
    File audioFile;
    Animation buttonPushAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        instance = this;
        buttonPushAnimation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        audioPath = getIntent().getStringExtra("audiopath");

        playImage = findViewById(R.id.img_play);
        pauseImage = findViewById(R.id.img_pause);

        audioNameView = findViewById(R.id.tv_audioname);
        audioSizeView = findViewById(R.id.tv_audiosize);
        homeLayout = findViewById(R.id.ll_home);
        shareLayout = findViewById(R.id.ll_share);
        deleteLayout = findViewById(R.id.ll_delete);
        myWorkLayout = findViewById(R.id.ll_mywork);
        startTimeView = findViewById(R.id.tv_starttime);
        endTimeView = findViewById(R.id.tv_endtime);



        seekBar = findViewById(R.id.seekBar);

        // previewFlag also changes what delete and back do, so hiding My Work here matches those
        // paths.
        if (APPHelper.previewFlag){
            myWorkLayout.setVisibility(View.GONE);
        }
        else {
            myWorkLayout.setVisibility(View.VISIBLE);
        }


        // This temporary player only reads the duration for the end label and is released at once.
        // MediaPlayer.create returns null when the path cannot be opened, and the duration then
        // stays 0.
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(audioPath));
        int duration = 0;
        if (mp != null) {
            duration = mp.getDuration();
            mp.release();
        }

        long finalTime = duration;
        endTimeView.setText(APPHelper.formatDuration(finalTime));

        playImage.setVisibility(View.VISIBLE);
        pauseImage.setVisibility(View.INVISIBLE);

        seekBar.setOnSeekBarChangeListener(this);
        // This is the player that play, pause and seek use. It may be null, and doStart then tries
        // to create it again.
        mediaPlayer = MediaPlayer.create(AudioPreviewActivity.this, Uri.parse(audioPath));


        audioFile = new File(audioPath);

        if (audioFile.exists()) {
            // Only the part of the file name before the first underscore is shown. For example,
            // "voice_1700.mp3" shows "voice". A name with no underscore is shown whole, extension
            // included.
            String audioName = audioFile.getName().split("_", 2)[0];
            audioNameView.setText(audioName);
        }

        // Since fileSize is 0 here, this block runs on every create. The label is set even when
        // the file does not exist, in which case it shows the formatted value of 0.
        if (fileSize == (long)0) {

            fileSize = audioFile.length();

            audioSizeView.setText(APPHelper.formatSize(fileSize));
        }

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonPushAnimation);

                // The chooser lets the user pick the target app. The stream is a file Uri built
                // from the same path that is played.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Maker");
                sendIntent.setType("audio/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(audioPath)));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(sendIntent, "Where to Share?"));

            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A yes/no dialog guards the delete. Only the yes button touches the file and the
                // player.
                final Dialog yesnoDialog = new Dialog(AudioPreviewActivity.this, R.style.TransparentBackground);
                yesnoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                yesnoDialog.setContentView(R.layout.dialog_msg);

                TextView tv_dialog = yesnoDialog.findViewById(R.id.tv_dialog);
                RelativeLayout rltv_btn_yes = yesnoDialog.findViewById(R.id.rltv_btn_yes);
                RelativeLayout rltv_btn_no = yesnoDialog.findViewById(R.id.rltv_btn_no);

                tv_dialog.setText("Are you sure want to Delete ?");

                rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The file is deleted before the player is released, then the screen
                        // closes. With APPHelper.previewFlag set, only this activity finishes. Otherwise the
                        // tracked screens are finished too.
                        new File(audioPath).delete();
                        releasePlayer();

                        if (APPHelper.previewFlag){
                            AudioPreviewActivity.this.finish();
                        }
                        else {
                            finishAllActivities();
                            AudioPreviewActivity.this.finish();
                        }

                        yesnoDialog.dismiss();
                    }
                });

                rltv_btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yesnoDialog.dismiss();
                    }
                });
                yesnoDialog.show();
            }
        });

        myWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonPushAnimation);

                // The tracked screens, including any existing MyWorkActivity, are finished before
                // a new MyWorkActivity starts, so the user lands on a single fresh one. This
                // screen then finishes itself.
                finishAllActivities();

                Intent myWorkIntent = new Intent(AudioPreviewActivity.this, MyWorkActivity.class);
                startActivity(myWorkIntent);

                finish();
            }
        });

        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonPushAnimation);

                // Without an ad to show, leaving goes straight to finishing all screens. Otherwise
                // the interstitial decides. This screen is not in those lists and finishes itself.
                boolean removeAdsStatus = AdFlags.getInstance().getBoolean("REMOVE_ADS");

                if (removeAdsStatus) {
                    finishAllActivities();
                } else {
                    showInterstitialAdOrFinish();
                }
                finish();
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonPushAnimation);
                doStart(v);
            }
        });


        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonPushAnimation);
                doPause(v);
            }
        });


    }

    /**
     * Progress changes made by the updater or by dragging are not acted on here. Seeking waits for
     * the drag to end.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) { }

    /**
     * Progress is in milliseconds because doStart sets the maximum to the duration in
     * milliseconds. For example, with a 180000 ms file and the thumb at half, progress 90000 seeks
     * to 1:30. Before the first play the seek bar keeps its layout maximum.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Any exception from stop, reset or release is logged and swallowed, so callers continue to
     * finish the screen. The field is cleared, so a later play creates a new player.
     */
    final void releasePlayer() {
        // Stops the progress updater first: it reads the player every 50 ms, and a released
        // player throws IllegalStateException.
        handler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            try {
                // stop, reset and release are called in that order. An exception in any of them
                // skips the remaining calls and goes to the log.
                mediaPlayer.stop();
                mediaPlayer.reset();

                mediaPlayer.release();
            } catch (Exception e) {
                Log.d("Nitif Activity",e.toString());
            }
            // The field is cleared even when an exception was caught, so doStart builds a new
            // player rather than reusing one in an unknown state.
            mediaPlayer = null;
        }
    }

    // Updates the elapsed time and seek bar every 50 ms while playing
    final class ProgressUpdater implements Runnable {
        /**
         * Each run reads the position, updates the label and seek bar, and posts itself again. It
         * stops only when releasePlayer or doStart removes the handler's callbacks. doPause leaves
         * it scheduled, so while paused it keeps showing the frozen position.
         */
        public final void run() {
            int startTime = mediaPlayer.getCurrentPosition();
            String timeString = formatTime(startTime);
            startTimeView.setText(timeString);
            seekBar.setProgress(startTime);
            handler.postDelayed(this, 50);
        }
    }

    /**
     * Minutes and seconds are not zero-padded. For example, 125000 ms gives minutes 2 and seconds
     * 125 % 60 = 5, so "2:5". Times of an hour or more show total minutes, such as "75:0".
     */
    private static String formatTime(int millis) {
        long time = millis;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        return minutes + ":" + seconds;
    }


    /**
     * A player is created on demand when releasePlayer has cleared the field or the first create
     * failed.
     */
    public void doStart(View view) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(audioPath));
        }
        // Still null when the path cannot be played: there is nothing to start.
        if (mediaPlayer == null) {
            return;
        }

        // With the position at 0, this is a first play: the seek bar maximum becomes the duration
        // and the end label is rewritten with formatTime. With the position equal to the duration,
        // playback had ended, so it rewinds to 0. Any other position, such as after a pause,
        // resumes where it stopped.
        int duration = mediaPlayer.getDuration();
        int currentPosition = mediaPlayer.getCurrentPosition();
        String value1 = formatTime(duration);
        if (currentPosition == 0) {
            seekBar.setMax(duration);
            endTimeView.setText(value1);
        } else if (currentPosition == duration) {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                player.seekTo(0);
            }
        }

        MediaPlayer player = mediaPlayer;
        if (player != null) {
            player.start();
        }

        // A fresh updater is made each time. Clearing the handler first keeps two updaters from
        // both posting every 50 ms.
        AudioPreviewActivity.ProgressUpdater progressUpdater = new AudioPreviewActivity.ProgressUpdater();
        // Replaces the updater of an earlier play, so only one runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(progressUpdater, 50);
        playImage.setVisibility(View.INVISIBLE);
        pauseImage.setVisibility(View.VISIBLE);
    }

    /**
     * Only the player pauses. The play and pause icons swap back, and the updater keeps running.
     */
    public void doPause(View view) {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            player.pause();
        }

        playImage.setVisibility(View.VISIBLE);
        pauseImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 111, this queries Settings.System.canWrite, which reports whether the
        // app may modify system settings.
        if (requestCode == 111) {
            Settings.System.canWrite(this);
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Load the native ad and the interstitial unless ads are removed, offline or consent is pending
        boolean removeAdsStatus = AdFlags.getInstance().getBoolean("REMOVE_ADS");

        if (removeAdsStatus) {

            hideAdLayout();

        } else {
            // When offline, no ad is requested and the ad area is hidden.
            if (EuConsentHelper.checkNetworkConnected(this)) {

                boolean eu = AdFlags.getInstance().getBoolean("EEA_USER");
                boolean cs = AdFlags.getInstance().getBoolean("ADS_CONSENT_SET");

                // An EEA user whose consent is not yet set gets the consent request instead of
                // ads. Ads are requested on a later onResume if ADS_CONSENT_SET is then true.
                if (eu && !cs) {
                    EuConsentHelper.requestConsent(this, AudioPreviewActivity.this);
                } else {

                    boolean checkPlayStoreAdStatus = AdFlags.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY");

                    // Ads load only when this flag is set. Otherwise the ad layout is hidden just
                    // as when ads are removed.
                    if (checkPlayStoreAdStatus) {

                        AdLoader.Builder builder = new AdLoader.Builder(AudioPreviewActivity.this, EUGeneralHelper.nativeAdUnitId);

                        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                                // This listener inflates a fresh ad view for each loaded ad, binds
                                // its asset views, fills them from the ad, and swaps it into the
                                // native_ad_layout frame.
                                FrameLayout frameLayout =
                                        findViewById(R.id.native_ad_layout);
                                UnifiedNativeAdView adView =
                                        (UnifiedNativeAdView) getLayoutInflater()
                                                .inflate(R.layout.native_ad_unified, null);

                                // The loaded ad is kept so that onPause and onDestroy can destroy
                                // it.
                                nativeAd = unifiedNativeAd;

                                nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                                    @Override
                                    public void onVideoEnd() {
                                        super.onVideoEnd();
                                    }

                                });

                                MediaView mediaView = adView.findViewById(R.id.ad_media);

                                View adIcon = adView.findViewById(R.id.ad_app_icon);
                                View adHeadline = adView.findViewById(R.id.ad_headline);
                                View adBody = adView.findViewById(R.id.ad_body);
                                View adStars = adView.findViewById(R.id.ad_stars);
                                View adPrice = adView.findViewById(R.id.ad_price);
                                View adStore = adView.findViewById(R.id.ad_store);
                                View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
                                View adCall = adView.findViewById(R.id.ad_call_to_action);

                                // Each asset view is registered with the ad view before
                                // setNativeAd, so the SDK knows which view shows which asset.
                                adView.setIconView(adIcon);
                                adView.setHeadlineView(adHeadline);
                                adView.setBodyView(adBody);
                                adView.setStarRatingView(adStars);
                                adView.setPriceView(adPrice);
                                adView.setStoreView(adStore);
                                adView.setAdvertiserView(adAdvertiser);
                                adView.setCallToActionView(adCall);
                                adView.setMediaView(mediaView);

                                ((TextView) adHeadline).setText(unifiedNativeAd.getHeadline());
                                ((TextView) adBody).setText(unifiedNativeAd.getBody());
                                ((Button) adCall).setText(unifiedNativeAd.getCallToAction());

                                // Each optional asset is shown only when the ad supplies it. A
                                // missing icon collapses its space, while a missing price, store,
                                // rating or advertiser keeps its space.
                                if (unifiedNativeAd.getIcon() == null) {
                                    adIcon.setVisibility(View.GONE);
                                } else {
                                    ((ImageView) adIcon).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    adIcon.setVisibility(View.VISIBLE);
                                }

                                if (unifiedNativeAd.getPrice() == null) {
                                    adPrice.setVisibility(View.INVISIBLE);
                                } else {
                                    adPrice.setVisibility(View.VISIBLE);
                                    ((TextView) adPrice).setText(unifiedNativeAd.getPrice());
                                }

                                if (unifiedNativeAd.getStore() == null) {
                                    adStore.setVisibility(View.INVISIBLE);
                                } else {
                                    adStore.setVisibility(View.VISIBLE);
                                    ((TextView) adStore).setText(unifiedNativeAd.getStore());
                                }

                                if (unifiedNativeAd.getStarRating() == null) {
                                    adStars.setVisibility(View.INVISIBLE);
                                } else {
                                    ((RatingBar) adStars).setRating(unifiedNativeAd.getStarRating().floatValue());
                                    adStars.setVisibility(View.VISIBLE);
                                }

                                if (unifiedNativeAd.getAdvertiser() == null) {
                                    adAdvertiser.setVisibility(View.INVISIBLE);
                                } else {
                                    ((TextView) adAdvertiser).setText(unifiedNativeAd.getAdvertiser());
                                    adAdvertiser.setVisibility(View.VISIBLE);
                                }

                                // These calls override the visibility set above. Body, store and
                                // price are removed, and stars and advertiser are shown whatever
                                // the ad supplied.
                                adBody.setVisibility(View.GONE);
                                adStars.setVisibility(View.VISIBLE);
                                adAdvertiser.setVisibility(View.VISIBLE);
                                adStore.setVisibility(View.GONE);
                                adPrice.setVisibility(View.GONE);

                                adView.setNativeAd(unifiedNativeAd);

                                // Removing the old child first means repeated onResume loads
                                // replace the ad instead of stacking them.
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);

                            }

                        });
                        // Video in the native ad starts muted.
                        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                        videoOptionsBuilder.startMuted = true;
                        VideoOptions videoOptions = videoOptionsBuilder.build();
                        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                        adOptionsBuilder.videoOptions = videoOptions;
                        NativeAdOptions adOptions = adOptionsBuilder.build();

                        builder.withNativeAdOptions(adOptions);

                        // A failed native load only delegates to the base listener, so the frame
                        // keeps whatever it held before.
                        AdLoader adLoader = builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                            }
                        }).build();

                        // When SHOW_NON_PERSONALIZE_ADS is set, the "npa" value "1" is attached as
                        // AdMob network extras to ask for non-personalized ads. Otherwise a plain
                        // request is built. The same choice is repeated for the interstitial's
                        // request below.
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");

                        AdFlags ad = AdFlags.getInstance();
                        boolean npa = ad.getBoolean("SHOW_NON_PERSONALIZE_ADS");

                        if (npa){
                            interstitialAdRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        }
                        else {
                            interstitialAdRequest = new AdRequest.AdRequestBuilder().build();
                        }

                        adLoader.loadAd(interstitialAdRequest);

                        // Any exception while setting up the interstitial is printed and dropped.
                        // The native ad request has already been sent, and
                        // showInterstitialAdOrFinish falls back to finishing the screens when no
                        // ad is loaded.
                        try {

                            Bundle extras1 = new Bundle();
                            extras1.putString("npa", "1");

                            AdFlags ad1 = AdFlags.getInstance();
                            boolean npb = ad1.getBoolean("SHOW_NON_PERSONALIZE_ADS");

                            if (npb){
                                adRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, extras1).build();
                            }
                            else {
                                adRequest = new AdRequest.AdRequestBuilder().build();
                            }

                            // A new interstitial is made on every onResume and replaces the
                            // previous one in the field. Its listener is attached after loadAd is
                            // called.
                            interstitialAd = new InterstitialAd(this);
                            interstitialAd.setAdUnitId(EUGeneralHelper.interstitialAdUnitId);
                            interstitialAd.loadAd(adRequest);
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                }

                                // This callback is the only place where the branch of
                                // showInterstitialAdOrFinish that calls interstitialAd.ad.show() leads
                                // to finishAllActivities.
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    finishAllActivities();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }

                                @Override
                                public void onAdLoaded() {
                                }

                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        hideAdLayout();
                    }
                }
            } else {
                hideAdLayout();
            }
        }
    }

    /**
     * The view is looked up again each time, and the whole ad area is removed from the layout.
     */
    private void hideAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // However the screen is left, the player stops and is released.
        releasePlayer();
        // Destroying the native ad frees its resources once the screen goes away.
        if (nativeAd != null)
        {
            Log.e("Destroy :", "Native Ad destroyed...");
            nativeAd.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The native ad is destroyed each time the screen pauses. A later onResume requests a new
        // one, and the field holds the new ad once it loads.
        if (nativeAd != null)
        {
            Log.e("Pause :", "Native Ad paused...");
            nativeAd.destroy();
        }
    }

    /**
     * With APPHelper.previewFlag set, this list differs from finishAllActivities. It includes this activity
     * but not MyWorkActivity or VideoPreviewActivity. The same flag hides the my-work button in
     * onCreate.
     */
    @Override
    public void onBackPressed() {

        // The player is released before any screen closes, so the updater and audio stop whatever
        // branch follows.
        releasePlayer();

        if (APPHelper.previewFlag) {

            if (HomeActivity.instance != null){
                HomeActivity.instance.finish();
            }

            if (ChangeVideoMusicActivity.currentActivity != null){
                ChangeVideoMusicActivity.currentActivity.finish();
            }

            if (MuteVideoActivity.activeInstance != null){
                MuteVideoActivity.activeInstance.finish();
            }

            if (RecordVideoActivity.activeInstance != null){
                RecordVideoActivity.activeInstance.finish();
            }

            if (ExtractAudioActivity.instance != null){
                ExtractAudioActivity.instance.finish();
            }

            if (FastForwardActivity.instance != null){
                FastForwardActivity.instance.finish();
            }

            if (VideoCropActivity.instance != null){
                VideoCropActivity.instance.finish();
            }

            if (SongsListActivity.instance != null){
                SongsListActivity.instance.finish();
            }

            // instance refers to the most recently created preview, so this can finish this screen
            // or another preview still on the stack.
            if (AudioPreviewActivity.instance != null){
                AudioPreviewActivity.instance.finish();
            }

            if (InfoActivity.instance != null){
                InfoActivity.instance.finish();
            }

            // finish() is still called on this activity directly in case instance refers to
            // another preview.
            finish();

        } else {
            boolean removeAdsStatus = AdFlags.getInstance().getBoolean("REMOVE_ADS");

            if (removeAdsStatus) {
                finishAllActivities();
            } else {
                // showInterstitialAdOrFinish either finishes the screens now or leaves it to the
                // interstitial's onAdClosed.
                showInterstitialAdOrFinish();
            }
            // This screen is not in those lists and finishes itself.
            finish();
        }
    }

    /**
     * The interstitial is shown only when it exists, has loaded, and the app process is at least
     * STARTED. In each of the other three cases the tracked screens are finished at once.
     */
    private void showInterstitialAdOrFinish() {
        if (interstitialAd != null){
            if (interstitialAd.ad.isLoaded()) {
                // Show the interstitial only while the app is in the foreground
                if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    interstitialAd.ad.show();
                } else {
                    finishAllActivities();
                }

            } else {
                finishAllActivities();
            }
        } else{
            finishAllActivities();
        }
    }

    /**
     * Each static reference is null-checked and finished in turn, starting with HomeActivity.
     * AudioPreviewActivity is not in this list, so callers finish this screen themselves. Being
     * static, it can run from the interstitial callback after this screen has finished.
     */
    static void finishAllActivities() {

        if (HomeActivity.instance != null){
            HomeActivity.instance.finish();
        }

        if (MyWorkActivity.activity != null){
            MyWorkActivity.activity.finish();
        }

        if (ChangeVideoMusicActivity.currentActivity != null){
            ChangeVideoMusicActivity.currentActivity.finish();
        }

        if (MuteVideoActivity.activeInstance != null){
            MuteVideoActivity.activeInstance.finish();
        }

        if (RecordVideoActivity.activeInstance != null){
            RecordVideoActivity.activeInstance.finish();
        }

        if (ExtractAudioActivity.instance != null){
            ExtractAudioActivity.instance.finish();
        }

        if (FastForwardActivity.instance != null){
            FastForwardActivity.instance.finish();
        }
        if (VideoCropActivity.instance != null){
            VideoCropActivity.instance.finish();
        }

        if (SongsListActivity.instance != null){
            SongsListActivity.instance.finish();
        }

        if (VideoPreviewActivity.instance != null){
            VideoPreviewActivity.instance.finish();
        }

        if (InfoActivity.instance != null){
            InfoActivity.instance.finish();
        }
    }


}
