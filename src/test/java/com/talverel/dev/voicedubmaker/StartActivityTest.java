/*
 * Robolectric tests of StartActivity, covering its permission request, its navigation buttons, the
 * exit dialog, the reminders started on create, the consent dialog, and the remove-ads purchase.
 * Each check builds a fresh activity with start(), while AdFlags values persist across starts
 * within a test. That lets one test set a flag and see a later start react to it.
 * installedByTheStore() and launchAsStoreUser() are package-visible so other tests here can reuse
 * them. next() and the shadow's started-activity and started-service queues consume entries, so
 * reads follow the order of the starts.
 */
package com.talverel.dev.voicedubmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.talverel.dev.voicedubmaker.firebase.EveningNotifyService;
import com.talverel.dev.voicedubmaker.firebase.MorningNotifyService;
import com.talverel.dev.voicedubmaker.firebase.ReBootReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.consent.AdFlags;
import app.consent.abr;
import app.consent.Permissions;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These three are granted together and reported back together, in this order, as the
     * permission result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The Play Store installed the app, as the device reports it. */
    static void installedByTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installer to the Play Store package is what makes the ads button visible, as
        // the consent test checks against a start with no installer.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /** A store user who has answered the consent dialog launches the app. */
    static StartActivity launchAsStoreUser() {
        installedByTheStore();
        // Marking consent as given keeps the first-start consent dialog from appearing.
        AdFlags.put("ADS_CONSENT_SET", true);
        return start();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void confirm() {
        // The same yes button confirms both the exit dialog and the remove-ads dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
    }

    @Test
    public void startAsksForPermissionsThenButtonsOpenTheirScreens() {
        StartActivity activity = start();
        activity.findViewById(R.id.layout_start).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Permissions.RequestActivity.class.getName(), ask.getComponent().getClassName());
        // Tapping start launches only the permission screen; HomeActivity is not started until the
        // result arrives.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(PERMISSIONS);
        Permissions.RequestActivity request = Robolectric.buildActivity(Permissions.RequestActivity.class, ask).setup().get();
        // Request code 1 with three zeros (PackageManager.PERMISSION_GRANTED) reports all three as
        // granted. The original StartActivity then opens HomeActivity.
        request.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals(HomeActivity.class.getName(), next(activity));

        activity.findViewById(R.id.layout_work).performClick();
        assertEquals(MyWorkActivity.class.getName(), next(activity));
        activity.findViewById(R.id.img_info).performClick();
        assertEquals(InfoActivity.class.getName(), next(activity));
    }

    @Test
    public void backShowsTheExitDialogWhoseExitFinishes() {
        StartActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createStartsTheRemindersUnlessAdsAreRemoved() {
        start();
        // Services are expected in this order: morning first, then evening.
        assertEquals(MorningNotifyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EveningNotifyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ComponentName boot = new ComponentName(app, ReBootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(boot));

        // Resetting the boot receiver to default makes it visible whether the second start enables
        // it again; with REMOVE_ADS set it must not.
        app.getPackageManager().setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        AdFlags.put("REMOVE_ADS", true);
        start();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void firstStartAsksForConsentAndTheInstallerDecidesTheAdsButton() {
        start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.eudialog_rel_continue).performClick();
        assertTrue(AdFlags.get("ADS_CONSENT_SET"));
        // With no installer recorded, the ads button is hidden even after consent.
        assertEquals(View.GONE, start().findViewById(R.id.img_ads).getVisibility());

        installedByTheStore();
        assertEquals(View.VISIBLE, start().findViewById(R.id.img_ads).getVisibility());
    }

    @Test
    public void removeAdsPurchaseSetsTheFlagOnlyWhenPaid() {
        installedByTheStore();
        StartActivity activity = start();
        activity.findViewById(R.id.img_ads).performClick();
        confirm();
        // Confirming without a paid purchase leaves the flag unset and the ad area shown.
        assertFalse(AdFlags.get("REMOVE_ADS"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());

        // abr.setPaidForTest marks the purchase as paid, so the next confirm succeeds.
        abr.setPaidForTest(app, EUGeneralHelper.o);
        activity.findViewById(R.id.img_ads).performClick();
        confirm();
        assertTrue(AdFlags.get("REMOVE_ADS"));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ads).getVisibility());

        // Clearing the flag and starting again shows that start itself restores REMOVE_ADS from
        // the paid purchase.
        AdFlags.put("REMOVE_ADS", false);
        start();
        assertTrue(AdFlags.get("REMOVE_ADS"));
    }

    @Test
    public void storeUserBackGoesThroughTheExitAdAndFinishes() {
        StartActivity activity = launchAsStoreUser();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // A store user's back press finishes the activity without showing the exit dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
