/*
 * Lists the files saved in one of six output subfolders of the app folder and shows them in a
 * RecyclerView, with a row of tabs that picks the subfolder. A tab click sets the static
 * currentFilter, restyles the tabs through updateTabSelection and starts a LoadVideosTask. That
 * task refills the shared videos list on a background thread through loadVideos or one of the
 * load*Videos methods, then on the UI thread shows either the list or the empty layout. appFolder
 * is resolved in onCreate before the first task starts, and every loader reads it. onResume builds
 * a banner and loads an interstitial unless ads are switched off, and onBackPressed shows that
 * interstitial when it is ready, leaving its close callback to finish the screen.
 */
package com.talverel.dev.voicedubmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;

import java.io.File;
import java.util.ArrayList;

import app.consent.AdFlags;
import app.consent.EuConsentHelper;
import app.consent.MediaItem;
import app.consent.MyWorkAdapter;
import app.consent.AdListener;
import app.consent.AdRequest;
import common.AdSizes;
import app.consent.InterstitialAd;
import app.consent.LoadAdError;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public class MyWorkActivity extends AppCompatActivity {
    String logTag = "MyWorkActivity ::";
    RelativeLayout emptyLayout;
    RecyclerView videoList;
    // Index of the selected output folder tab (0..5)
    public static int currentFilter;

    LottieAnimationView loadingAnimation;
    RelativeLayout rlChangeVideo, rlAudio,rlMuteVideo,rlRecordVideo,rlFastForward,rlCrop;
    TextView txtChangeVideo ,txtAudio,txtMuteVideo,txtRecordVideo,txtFastForward,txtCrop;
    View changeVideoView,audioView,muteVideoView,recordVideoView,fastForwardView , cropView;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity activity;
    /**
     * Shared by every loader, which clears and refills it, and by onPostExecute, which hands this
     * same instance to a new adapter; the list object is reused across tab switches and never
     * replaced.
     */
    ArrayList<MediaItem> videos = new ArrayList<>();
    /**
     * Root folder holding the per-tab subfolders: a public external directory named after the app
     * when storage is mounted, otherwise an app-private directory.
     */
    public File appFolder;
    /**
     * Recorded once in onCreate and not rechecked when storage state changes later.
     */
    boolean isStorageMounted;

    RelativeLayout adLayout;
    AdRequest bannerAdRequest,interstitialAdRequest;
    InterstitialAd interstitialAd;
    MyWorkAdapter videoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup runs inside one try whose catch is empty, so an exception in any step stops the
        // remaining steps, including listener registration and the first load, without any log.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_work);
            activity = MyWorkActivity.this;

            emptyLayout = findViewById(R.id.emty_layout);
            videoList = findViewById(R.id.rv_my_video_list);
            loadingAnimation = findViewById(R.id.list_loading);
            changeVideoView = findViewById(R.id.view_changevideo);
            changeVideoView = findViewById(R.id.view_changevideo);
            audioView = findViewById(R.id.view_audio);
            muteVideoView = findViewById(R.id.view_mutevideo);
            fastForwardView = findViewById(R.id.view_fastforward);
            cropView = findViewById(R.id.view_crop);
            recordVideoView = findViewById(R.id.view_recordvideo);
            txtChangeVideo = findViewById(R.id.txt_changevideo);
            txtAudio = findViewById(R.id.txt_audio);
            txtMuteVideo = findViewById(R.id.txt_mutevideo);
            txtRecordVideo = findViewById(R.id.txt_recordvideo);
            txtFastForward = findViewById(R.id.txt_fastforward);
            txtCrop = findViewById(R.id.txt_crop);
            rlChangeVideo = findViewById(R.id.rl_changevideo);
            rlAudio = findViewById(R.id.rl_audio);
            rlMuteVideo = findViewById(R.id.rl_mutevideo);
            rlRecordVideo = findViewById(R.id.rl_recordvideo);
            rlFastForward = findViewById(R.id.rl_fastforward);
            rlCrop = findViewById(R.id.rl_crop);

            // Tab 0 is the starting tab, so the first styling pass and the first load both use the
            // first subfolder even after the activity is recreated.
            currentFilter = 0;

            // Only the exact MEDIA_MOUNTED state counts; read-only or absent storage takes the
            // private getDir branch, which the platform creates if it does not exist.
            isStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isStorageMounted) {
                appFolder = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name));
                if (!appFolder.exists()) {
                    appFolder.mkdirs();
                }
            } else {
                appFolder = this.getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
            }
            // This check covers both branches; mkdirs reports failure by returning false rather
            // than throwing, so appFolder can still be absent, and the loaders then see no
            // directory and leave the list empty.
            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }

            // Styles the tab row for currentFilter 0 before the first load, so the highlighted tab
            // matches the list being fetched.
            updateTabSelection();

            // Each tab follows the same three steps: set its index, restyle, start a new load.
            // Index 0 maps to the change-music folder, 1 to extract-audio, 2 to mute-video, 3 to
            // record-video, 4 to fast-forward and 5 to crop.
            rlChangeVideo.setOnClickListener(v -> {
                currentFilter = 0;
                updateTabSelection();
                new LoadVideosTask().execute();
            });
            rlAudio.setOnClickListener(v -> {
                currentFilter = 1;
                updateTabSelection();
                new LoadVideosTask().execute();
            });
            rlMuteVideo.setOnClickListener(v -> {
                currentFilter = 2;
                updateTabSelection();
                new LoadVideosTask().execute();
            });
            rlMuteVideo.setOnClickListener(v -> {
                currentFilter = 2;
                updateTabSelection();
                new LoadVideosTask().execute();
            });
            rlRecordVideo.setOnClickListener(v -> {
                currentFilter = 3;
                updateTabSelection();
                new LoadVideosTask().execute();
            });
            rlFastForward.setOnClickListener(v -> {
                currentFilter = 4;
                updateTabSelection();
                new LoadVideosTask().execute();
            });
            rlCrop.setOnClickListener(v -> {
                currentFilter = 5;
                updateTabSelection();
                new LoadVideosTask().execute();
            });
            // First load for tab 0; it runs after the listeners are set, so a tap during loading
            // starts a second task.
            new LoadVideosTask().execute();
        } catch (Exception e) {
        }
    }

    /**
     * Raw AsyncTask: onPreExecute swaps the list and empty view for the loading animation,
     * doInBackground fills videos for the current tab, and onPostExecute shows the result. Every
     * click creates a new instance, and none is cancelled here.
     */
    final class LoadVideosTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // The returned value is always null; onPostExecute ignores it and reads the videos
            // field instead.
            return this.loadVideos();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so only the animation is visible
            // while files are listed.
            loadingAnimation.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            super.onPreExecute();
        }

        private Void loadVideos() {
            // currentFilter is read when the background work starts, not when the task was
            // created, so a tap in between changes which folder is loaded. Values outside 0 to 5
            // reach the default and throw IllegalStateException on the background thread.
            switch (currentFilter) {
                case 0:
                    try {
                        // Clearing first keeps results from an earlier tab from piling up in the
                        // shared list.
                        if (videos.size() > 0) {
                            videos.clear();
                        }
                        // If appFolder is not a directory, nothing is added and onPostExecute
                        // shows the empty layout.
                        if (!appFolder.isDirectory()) {
                        } else {
                            File myFile = new File(appFolder + "/" + getString(R.string.folder_change_music));
                            String names[];
                            // File.list returns null when the subfolder does not exist or cannot
                            // be read; reading length then throws, the catch below swallows it,
                            // and the list stays empty.
                            names = myFile.list();
                            if (names.length != 0) {

                                // Items are added in the order list() returns names, which the
                                // platform does not guarantee to be sorted.
                                for (int i = 0; i < names.length; i++) {
                                    String path = myFile + "/" + names[i];
                                    // The duration comes from APPHelper.getDurationMs for this
                                    // path and is stored in startMillis below.
                                    long duration = APPHelper.getDurationMs(MyWorkActivity.this, Uri.parse(path));
                                    String title = names[i];
                                    MediaItem model = new MediaItem();
                                    // endMillis receives the position index and startMillis the
                                    // duration; for example, the third file gets endMillis 2 and
                                    // startMillis equal to its duration. Code that reads MediaItem
                                    // has to expect this layout.
                                    model.endMillis = i;
                                    model.path = path;
                                    model.title = title;
                                    // uri is parsed from the bare file name, not from the full
                                    // path stored in path.
                                    model.uri = Uri.parse(title);
                                    model.startMillis = duration;
                                    videos.add(model);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    loadAudioVideos();
                    break;
                case 2:
                    loadMuteVideos();
                    break;
                case 3:
                    loadRecordVideos();
                    break;
                case 4:
                    loadFastForwardVideos();
                    break;
                case 5:
                    loadCropVideos();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + currentFilter);
            }
            return null;
        }

        @Override
        @SuppressLint("ShowToast")
        protected void onPostExecute(Object result) {
            // Runs on the UI thread after loading, whatever the result, so the animation is always
            // hidden here.
            loadingAnimation.setVisibility(View.GONE);
            if (videos.size() > 0) {
                videoList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // A new adapter and layout manager are created on every load, wrapping the same
                // videos instance.
                videoAdapter = new MyWorkAdapter(MyWorkActivity.this , videos);
                videoList.setHasFixedSize(true);
                videoList.setLayoutManager(new LinearLayoutManager(MyWorkActivity.this));
                videoList.setAdapter(videoAdapter);
            } else {
                videoList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Highlights the tab for currentFilter: its indicator view is made visible and its label turns
     * purple, while the other five indicators are hidden and their labels turn light gray. A value
     * outside 0 to 5 matches no case and leaves the styling as it was.
     */
    private void updateTabSelection() {
        switch (currentFilter) {
            case 0:
                changeVideoView.setVisibility(View.VISIBLE);
                audioView.setVisibility(View.GONE);
                muteVideoView.setVisibility(View.GONE);
                recordVideoView.setVisibility(View.GONE);
                fastForwardView.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);

                txtChangeVideo.setTextColor(ContextCompat.getColor(this, R.color.purple));
                txtAudio.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtMuteVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtRecordVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtFastForward.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtCrop.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                break;
            case 1:
                changeVideoView.setVisibility(View.GONE);
                audioView.setVisibility(View.VISIBLE);
                muteVideoView.setVisibility(View.GONE);
                recordVideoView.setVisibility(View.GONE);
                fastForwardView.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);

                txtChangeVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtAudio.setTextColor(ContextCompat.getColor(this, R.color.purple));
                txtMuteVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtRecordVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtFastForward.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtCrop.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                break;
            case 2:
                changeVideoView.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                muteVideoView.setVisibility(View.VISIBLE);
                recordVideoView.setVisibility(View.GONE);
                fastForwardView.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);

                txtChangeVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtAudio.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtMuteVideo.setTextColor(ContextCompat.getColor(this, R.color.purple));
                txtRecordVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtFastForward.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtCrop.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                break;
            case 3:
                changeVideoView.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                muteVideoView.setVisibility(View.GONE);
                recordVideoView.setVisibility(View.VISIBLE);
                fastForwardView.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);

                txtChangeVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtAudio.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtMuteVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtRecordVideo.setTextColor(ContextCompat.getColor(this, R.color.purple));
                txtFastForward.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtCrop.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                break;
            case 4:
                changeVideoView.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                muteVideoView.setVisibility(View.GONE);
                recordVideoView.setVisibility(View.GONE);
                fastForwardView.setVisibility(View.VISIBLE);
                cropView.setVisibility(View.GONE);

                txtChangeVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtAudio.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtMuteVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtRecordVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtFastForward.setTextColor(ContextCompat.getColor(this, R.color.purple));
                txtCrop.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                break;
            case 5:
                changeVideoView.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                muteVideoView.setVisibility(View.GONE);
                recordVideoView.setVisibility(View.GONE);
                fastForwardView.setVisibility(View.GONE);
                cropView.setVisibility(View.VISIBLE);

                txtChangeVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtAudio.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtMuteVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtRecordVideo.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtFastForward.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                txtCrop.setTextColor(ContextCompat.getColor(this, R.color.purple));
                break;
        }
    }

    /**
     * Lists the mute-video subfolder for tab 2 using the same steps as case 0 of loadVideos: clear
     * the list, list the names, and build one MediaItem per name with the index in endMillis and
     * the duration in startMillis. Runs on the background thread.
     */
    public final void loadMuteVideos() {
        try {
            if (videos.size() > 0) {
                videos.clear();
            }
            if (!appFolder.isDirectory()) {
            } else {
                File myFile = new File(appFolder + "/" + getString(R.string.folder_mute_video));
                String names[];
                names = myFile.list();
                if (names.length != 0) {
                    for (int i = 0; i < names.length; i++) {
                        String path = myFile + "/" + names[i];
                        long duration = APPHelper.getDurationMs(MyWorkActivity.this, Uri.parse(path));
                        String title = names[i];
                        MediaItem model = new MediaItem();
                        model.endMillis = i;
                        model.path = path;
                        model.title = title;
                        model.uri = Uri.parse(title);
                        model.startMillis = duration;
                        videos.add(model);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists the extract-audio subfolder for tab 1; the items carry the same field layout as the
     * other loaders, and a missing folder leaves the list empty.
     */
    public final void loadAudioVideos() {
        try {
            if (videos.size() > 0) {
                videos.clear();
            }
            if (!appFolder.isDirectory()) {
            } else {
                File myFile = new File(appFolder + "/" + getString(R.string.folder_extract_audio));
                String names[];
                names = myFile.list();
                if (names.length != 0) {
                    for (int i = 0; i < names.length; i++) {
                        String path = myFile + "/" + names[i];
                        long duration = APPHelper.getDurationMs(MyWorkActivity.this, Uri.parse(path));
                        String title = names[i];
                        MediaItem model = new MediaItem();
                        model.endMillis = i;
                        model.path = path;
                        model.title = title;
                        model.uri = Uri.parse(title);
                        model.startMillis = duration;
                        videos.add(model);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists the record-video subfolder for tab 3; a null name array or an exception ends in the
     * empty catch with whatever was added before the failure.
     */
    public final void loadRecordVideos() {
        try {
            if (videos.size() > 0) {
                videos.clear();
            }
            if (!appFolder.isDirectory()) {
            } else {
                File myFile = new File(appFolder + "/" + getString(R.string.folder_record_video));
                String names[];
                names = myFile.list();
                if (names.length != 0) {

                    for (int i = 0; i < names.length; i++) {
                        String path = myFile + "/" + names[i];
                        long duration = APPHelper.getDurationMs(MyWorkActivity.this, Uri.parse(path));
                        String title = names[i];
                        MediaItem model = new MediaItem();
                        model.endMillis = i;
                        model.path = path;
                        model.title = title;
                        model.uri = Uri.parse(title);
                        model.startMillis = duration;
                        videos.add(model);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists the fast-forward subfolder for tab 4, following the same clear, list and build steps
     * as the other loaders.
     */
    public final void loadFastForwardVideos() {
        try {
            if (videos.size() > 0) {
                videos.clear();
            }
            if (!appFolder.isDirectory()) {
            } else {
                File myFile = new File(appFolder + "/" + getString(R.string.folder_fast_forward));
                String names[];
                names = myFile.list();
                if (names.length != 0) {
                    for (int i = 0; i < names.length; i++) {
                        String path = myFile + "/" + names[i];
                        long duration = APPHelper.getDurationMs(MyWorkActivity.this, Uri.parse(path));
                        String title = names[i];
                        MediaItem model = new MediaItem();
                        model.endMillis = i;
                        model.path = path;
                        model.title = title;
                        model.uri = Uri.parse(title);
                        model.startMillis = duration;
                        videos.add(model);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Lists the crop subfolder for tab 5, the last tab index; the order of items follows what
     * File.list returns.
     */
    public final void loadCropVideos() {
        try {
            if (videos.size() > 0) {
                videos.clear();
            }
            if (!appFolder.isDirectory()) {
            } else {
                File myFile = new File(appFolder + "/" + getString(R.string.folder_crop_video));
                String names[];
                names = myFile.list();
                if (names.length != 0) {
                    for (int i = 0; i < names.length; i++) {
                        String path = myFile + "/" + names[i];
                        long duration = APPHelper.getDurationMs(MyWorkActivity.this, Uri.parse(path));
                        String title = names[i];
                        MediaItem model = new MediaItem();
                        model.endMillis = i;
                        model.path = path;
                        model.title = title;
                        model.uri = Uri.parse(title);
                        model.startMillis = duration;
                        videos.add(model);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the REMOVE_ADS flag is set, or there is no network, the ad area is only hidden and
        // no interstitial is created, so onBackPressed finishes directly.
        if (!AdFlags.getInstance().getBoolean("REMOVE_ADS")) {
            if (EuConsentHelper.checkNetworkConnected(this)) {
                // An EEA user with no stored consent gets the consent dialog instead of ads, and
                // nothing loads on this resume; the check runs again on every onResume.
                if (AdFlags.getInstance().getBoolean("EEA_USER") && !AdFlags.getInstance().getBoolean("ADS_CONSENT_SET")) {
                    EuConsentHelper.showConsentDialog(this, MyWorkActivity.this, false);
                } else {
                    // Ads are built only when GOOGLE_PLAY_STORE_USER_ONLY is set; otherwise the ad
                    // area is hidden.
                    if (AdFlags.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY")) {
                        // This extras bundle is attached to the request only when
                        // SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain request is built.
                        Bundle bundle = new Bundle();
                        bundle.putString("npa", "1");
                        if (AdFlags.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                            bannerAdRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
                        } else {
                            bannerAdRequest = new AdRequest.AdRequestBuilder().build();
                        }
                        adLayout = findViewById(R.id.ad_layout);
                        adLayout.setVisibility(View.VISIBLE);
                        // Clearing first keeps repeated resumes from stacking one banner per
                        // resume.
                        adLayout.removeAllViews();
                        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                        Display display = getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);
                        // The screen width is converted from pixels to density-independent units,
                        // e.g. 1080 px at density 2.75 gives 392.7, truncated to 392, which is
                        // passed to AdSizes.getAdSize.
                        float density = outMetrics.density;
                        float adWidthPixels = outMetrics.widthPixels;
                        int adWidth = (int) (adWidthPixels / density);
                        adView.setAdSize(AdSizes.getAdSize(this, adWidth));
                        adView.setAdUnitId(EUGeneralHelper.bannerAdUnitId);
                        adView.loadAd(bannerAdRequest);
                        adLayout.addView(adView);

                        try {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("npa", "1");
                            if (AdFlags.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                                interstitialAdRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, bundle1).build();
                            } else {
                                interstitialAdRequest = new AdRequest.AdRequestBuilder().build();
                            }
                            // A new interstitial is created on every resume and replaces the
                            // previous one, so onBackPressed checks the most recent instance.
                            interstitialAd = new InterstitialAd(this);
                            interstitialAd.setAdUnitId(EUGeneralHelper.interstitialAdUnitId);
                            interstitialAd.loadAd(interstitialAdRequest);
                            // Of these callbacks only onAdClosed() finishes the activity; the others defer
                            // to the base class or do nothing.
                            interstitialAd.setAdListener(new AdListener() {

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                }

                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // Finishing here completes the back navigation that
                                    // onBackPressed deferred by showing the ad.
                                    finish();
                                }

                            });

                        } catch (Exception e) {
                            // A failure while setting up the interstitial leaves the banner in
                            // place; interstitialAd may then be unset or not loaded, and back
                            // simply finishes.
                            e.printStackTrace();
                        }

                    } else {
                        hideAd();
                    }
                }
            } else {
                hideAd();
            }
        } else {
            hideAd();
        }
    }

    /**
     * Looks the layout up again because adLayout is assigned only inside onResume's ad branch and
     * may still be null here.
     */
    private void hideAd() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Every branch either finishes immediately or calls interstitialAd.ad.show(). On that branch
     * nothing here finishes, and the listener's onAdClosed() override set in onResume is the other place
     * that calls finish().
     */
    @Override
    public void onBackPressed() {
        if (!AdFlags.getInstance().getBoolean("REMOVE_ADS")) {
            if (interstitialAd != null) {
                if (interstitialAd.ad.isLoaded()) {
                    if (interstitialAd.ad.isLoaded()) {
                        // The ad is shown only when the app process is at least STARTED, that is,
                        // visible; otherwise the screen closes without it.
                        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            interstitialAd.ad.show();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
