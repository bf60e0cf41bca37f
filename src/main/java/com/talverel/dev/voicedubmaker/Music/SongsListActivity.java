/*
 * Shows the device's audio files in a scrolling list, with AdMob banner and interstitial ads that
 * depend on stored flags. onCreate sets up the RecyclerView and starts SongLoader, which queries
 * MediaStore off the main thread, stores the result in the static songs list, and then shows
 * either the list or an empty-state text. Each onResume decides whether to request consent, show
 * ads or hide the ad area. An interstitial loaded there is shown on back press, and closing it
 * finishes the activity.
 */
package com.talverel.dev.voicedubmaker.Music;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.talverel.dev.voicedubmaker.EUGeneralHelper;
import com.talverel.dev.voicedubmaker.R;

import java.util.ArrayList;
import java.util.List;

import app.consent.AdFlags;
import app.consent.EuConsentHelper;
import common.SongItem;
import common.SongsAdapter;
import app.consent.AdListener;
import app.consent.AdRequest;
import common.AdSizes;
import app.consent.InterstitialAd;
import app.consent.LoadAdError;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public class SongsListActivity extends AppCompatActivity {


    TextView emptyText;
    RecyclerView recyclerView;
    SongsAdapter adapter;

    /**
     * Static so other classes can read the last loaded list; it is replaced as a whole when
     * SongLoader finishes its background query.
     */
    public static List<SongItem> songs;
    /**
     * Set to the newest instance in onCreate, so other classes can reach the running activity.
     */
    public static Activity instance;



    @Override
    public void onCreate(final Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_songs_list);

        instance = this;
        recyclerView = findViewById(R.id.recyclerview_audio_list);
        emptyText = findViewById(R.id.emty_text);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // vertical orientation
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Loading runs asynchronously; the list stays hidden until onPostExecute decides between
        // the list and the empty text.
        new SongLoader().execute();

    }

    /**
     * doInBackground fills songs from MediaStore on a worker thread, and onPostExecute, on the
     * main thread, updates the views from that result.
     */
    final class SongLoader extends AsyncTask {
        String[] projection;
        Cursor cursor;
        List<SongItem> tempSongs;
        SongItem songItem;

        String songTitle;
        long id;
        int duration;
        String path;

        private SongLoader() {}

        protected final void onPreExecute() {
            // Hidden while loading so an earlier adapter's contents aren't shown before the new
            // query completes.
            recyclerView.setVisibility(View.GONE);
        }

        protected final void onPostExecute(Object result) {

            // An empty query result, zero rows, leaves the list invisible and shows emptyText
            // instead.
            if(songs.size() > 0){
                emptyText.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on every load and bound to the full static list.
                adapter = new SongsAdapter(SongsListActivity.this, songs);
                recyclerView.setAdapter(adapter);
            }
            else {
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }

        public final Object doInBackground(Object[] objects) {

            projection =  new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
            // Rows are sorted by title in descending order, so the adapter shows them in that
            // order.
            cursor = SongsListActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "title DESC");

            tempSongs = new ArrayList<>();
            tempSongs.clear();

            // Rows are read by absolute position, and the column index for each field is looked up
            // again from the projection on every row.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
                id = cursor.getLong(cursor.getColumnIndex(projection[1]));
                songTitle = cursor.getString(cursor.getColumnIndex(projection[2]));
                duration = cursor.getInt(cursor.getColumnIndex(projection[3]));

                songItem = new SongItem();
                songItem.id = id;
                songItem.title = songTitle;
                songItem.duration = duration;
                songItem.path = path;
                tempSongs.add(songItem);

            }

            cursor.close();
            // The complete list is assigned in one step after the cursor is closed, so songs never
            // holds a partly built list.
            songs = tempSongs;

            return null;
        }
    }

    //............................. Google AdMob.............................
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    AdRequest interstitialRequest;
    RelativeLayout adLayout;

    @Override
    public void onResume() {
        super.onResume();
        // Ads are hidden when REMOVE_ADS is set or there is no network. An EEA user without stored
        // consent gets a consent request and the method returns, leaving the ad area as it is. Ads
        // load only when GOOGLE_PLAY_STORE_USER_ONLY is set; otherwise the area is hidden.
        AdFlags.load();
        if (!AdFlags.isSet("REMOVE_ADS")) {
            if (EuConsentHelper.checkNetworkConnected(this)) {
                AdFlags.load();
                if (AdFlags.isSet("EEA_USER")) {
                    AdFlags.load();
                    if (!AdFlags.isSet("ADS_CONSENT_SET")) {
                        EuConsentHelper.requestConsent(this, this);
                        return;
                    }
                }
                AdFlags.load();
                if (AdFlags.isSet("GOOGLE_PLAY_STORE_USER_ONLY")) {
                    final Bundle bundle = new Bundle();
                    // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is set;
                    // otherwise a plain request is built.
                    bundle.putString("npa", "1");
                    AdFlags.load();
                    if (AdFlags.isSet("SHOW_NON_PERSONALIZE_ADS")) {
                        adRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
                    } else {
                        adRequest = new AdRequest.AdRequestBuilder().build();
                    }
                    adLayout = findViewById(R.id.ad_layout);
                    adLayout.setVisibility(View.VISIBLE);
                    // Cleared first because onResume runs on every return to the activity, and a
                    // new AdView is added each time.
                    adLayout.removeAllViews();
                    final AdView adView = new AdView(this);
                    final Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    final DisplayMetrics outMetrics = new DisplayMetrics();
                    defaultDisplay.getMetrics(outMetrics);
                    // banner size for the screen width in dp
                    final AdSizes adSize = AdSizes.getAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
                    adView.setAdSize(adSize);
                    adView.setAdUnitId(EUGeneralHelper.bannerAdUnitId);
                    adView.loadAd(adRequest);
                    adLayout.addView(adView);
                    // A failure while setting up the interstitial is only logged; the banner added
                    // above stays in place.
                    try {
                        final Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        AdFlags.load();
                        if (AdFlags.isSet("SHOW_NON_PERSONALIZE_ADS")) {
                            interstitialRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        } else {
                            interstitialRequest = new AdRequest.AdRequestBuilder().build();
                        }
                        (interstitialAd = new InterstitialAd(this)).setAdUnitId(EUGeneralHelper.interstitialAdUnitId);
                        interstitialAd.loadAd(interstitialRequest);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public final void onAdLoaded() {
                            }

                            @Override
                            public final void onAdFailedToLoad(final LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                            }

                            @Override
                            public final void onAdClosed() {
                                super.onAdClosed();
                                // Closing the interstitial ends the activity, which completes the
                                // back navigation that showed it.
                                finish();
                            }

                            @Override
                            public final void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            this.hideAdLayout();
            return;
            }
        this.hideAdLayout();
            return;
        }
        this.hideAdLayout();
    }

    /**
     * The view is looked up again here because adLayout is only assigned in the ad branch of
     * onResume.
     */
    private void hideAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        AdFlags.load();
        // The back press either shows a loaded interstitial, whose close handler then finishes, or
        // finishes straight away. With REMOVE_ADS set, no interstitial, or one not yet loaded, it
        // finishes at once.
        if (!AdFlags.isSet("REMOVE_ADS")) {
            if (interstitialAd != null) {
                // show the interstitial only when it is ready and the app is at least started
                if (interstitialAd.ad.isLoaded()) {
                    // Uses the whole process lifecycle. If the app is below STARTED, the ad is
                    // skipped and the activity finishes instead.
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

    }

}
