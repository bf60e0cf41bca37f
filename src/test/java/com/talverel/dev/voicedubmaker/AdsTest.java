/*
 * Robolectric tests of how a screen's banner and interstitial behave, with MyWorkActivity and
 * SongsListActivity as hosts. StartActivityTest.launchAsStoreUser is the shared step that makes
 * the device a store user. adVisibility builds a fresh screen on every call, so each switch change
 * is checked on a newly created screen.
 */
package com.talverel.dev.voicedubmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.talverel.dev.voicedubmaker.Music.SongsListActivity;
import com.talverel.dev.voicedubmaker.Music.SongsListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.consent.AdFlags;

/** The banner and interstitial of a screen, through the ad stand-in that never serves an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static MyWorkActivity start() {
        return Robolectric.buildActivity(MyWorkActivity.class).setup().get();
    }

    private static int adVisibility() {
        return start().findViewById(R.id.ad_layout).getVisibility();
    }

    @Test
    public void storeUserGetsTheBannerAndBackWithoutALoadedInterstitialFinishes() {
        StartActivityTest.launchAsStoreUser();
        MyWorkActivity activity = start();
        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // The banner is added as the last child of ad_layout, after any views the layout already
        // holds.
        assertTrue(adLayout.getChildAt(adLayout.getChildCount() - 1) instanceof AdView);

        // With no interstitial loaded, back is not held for an ad and goes straight to finishing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResumedScreenKeepsOneBanner() {
        StartActivityTest.launchAsStoreUser();
        // The songs list needs an audio content provider registered under the "media" authority
        // before it can start.
        Robolectric.setupContentProvider(SongsListActivityTest.AudioStore.class, "media");
        for (Class<? extends Activity> screen : Arrays.asList(MyWorkActivity.class, SongsListActivity.class)) {
            // pause then resume stands for leaving and returning to the screen; a banner added
            // again on resume would make the count 2.
            ViewGroup adLayout = Robolectric.buildActivity(screen).setup().pause().resume().get().findViewById(R.id.ad_layout);
            assertEquals(screen.getName(), 1, adLayout.getChildCount());
        }
    }

    @Test
    public void adsHideWithoutTheStoreFlagWhenRemovedAndOffline() {
        // Before launchAsStoreUser the store flag is unset, so no banner shows.
        assertEquals(View.GONE, adVisibility());

        StartActivityTest.launchAsStoreUser();
        AdFlags.put("REMOVE_ADS", true);
        assertEquals(View.GONE, adVisibility());

        AdFlags.put("REMOVE_ADS", false);
        // A null active network means offline; with REMOVE_ADS cleared again, this alone must hide
        // the ads.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, adVisibility());
    }
}
