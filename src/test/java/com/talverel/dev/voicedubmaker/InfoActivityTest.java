/*
 * Exercises InfoActivity's settings rows and PrivacyPolicyActivity: share, rate, privacy page,
 * licence notices, the consent row and the remove-ads purchase. Each row is clicked, and the
 * outcome is read from the next started intent, the latest dialog or the latest toast. The consent
 * and ad tests first run StartActivityTest.launchAsStoreUser. The ad test also reads the
 * process-wide AdFlags, so these tests depend on static state shared with other steps.
 */
package com.talverel.dev.voicedubmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.consent.AdFlags;
import app.consent.abr;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private InfoActivity start() {
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    private static int visibility(InfoActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Depth-first search of a view tree for the first WebView; the loop condition also stops at
     * views that are not groups, so a leaf returns null at once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rowsShowVersionShareRatePrivacyAndLicences() {
        InfoActivity activity = start();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.setting_txt_version)).getText().toString());
        // The share text and the rate button must both carry this same store link.
        String storeLink = EUGeneralHelper.storeUrlPrefix + app.getPackageName();

        activity.findViewById(R.id.setting_rel_share_app).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + storeLink));

        activity.findViewById(R.id.setting_rel_rate_us).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate App",
                ((TextView) rate.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // Yes must open the store link and close the dialog.
        rate.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertEquals(storeLink, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        activity.findViewById(R.id.setting_rel_privacy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.setting_rel_license).performClick();
        Dialog notices = ShadowDialog.getLatestDialog();
        // The licence dialog must be a new dialog, not the rate dialog shown again.
        assertNotSame(rate, notices);
        assertTrue(notices.isShowing());
        // The dialog's WebView is found by walking the window's decor view, and the HTML loaded
        // into it must name FFmpeg.
        assertTrue(shadowOf(webView(notices.getWindow().getDecorView()))
                .getLastLoadDataWithBaseURL().data.contains("FFmpeg"));
    }

    @Test
    public void privacyPageLoadsOverHttpsAndKeepsItsLoadingDialogUntilThePageFinishes() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // Recreating must dismiss the old loading dialog rather than leave it showing, and then
        // show a new one.
        controller.recreate(); // a rotation while the page loads
        assertFalse(first.isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebView webView = controller.get().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.startsWith("https://"));
        // Only the page-finished callback closes the loading dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertFalse(loading.isShowing());
    }

    @Test
    public void consentRowIsForEeaUsersAndNeedsTheNetwork() {
        // With a device id set but without launchAsStoreUser, the consent row must be hidden.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals(View.GONE, visibility(start(), R.id.setting_rel_user_consent));

        StartActivityTest.launchAsStoreUser();
        InfoActivity activity = start();
        assertEquals(View.VISIBLE, visibility(activity, R.id.setting_rel_user_consent));
        activity.findViewById(R.id.setting_rel_user_consent).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The consent dialog must be cancelable, so back or an outside touch dismisses it.
        assertTrue(shadowOf(consent).isCancelable());

        // With no active network, a second click shows a toast and opens no new dialog, so the
        // latest dialog is still the first one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.setting_rel_user_consent).performClick();
        assertEquals("Please enable your internet connection!", ShadowToast.getTextOfLatestToast());
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void removeAdsPurchaseHidesTheAdsOnlyWhenPaid() {
        StartActivityTest.launchAsStoreUser();
        InfoActivity activity = start();
        activity.findViewById(R.id.setting_rel_ad_free).performClick();
        // Before payment, confirming must leave REMOVE_ADS false and the ad layout shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(AdFlags.get("REMOVE_ADS"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ad_layout));

        // After abr.setPaidForTest with EUGeneralHelper.o, the same confirm sets REMOVE_ADS and
        // hides both the ad layout and the ad-free row.
        abr.setPaidForTest(app, EUGeneralHelper.o);
        activity.findViewById(R.id.setting_rel_ad_free).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(AdFlags.get("REMOVE_ADS"));
        assertEquals(View.GONE, visibility(activity, R.id.ad_layout));
        assertEquals(View.GONE, visibility(activity, R.id.setting_rel_ad_free));
    }
}
