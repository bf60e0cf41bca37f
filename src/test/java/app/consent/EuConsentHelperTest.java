/*
 * Robolectric tests of the consent flow run by EuConsentHelper. Each test checks both the AdFlags
 * switches and the status stored by the consent library. Each test starts with an ANDROID_ID set
 * on the device. status() asks the library for its current status. It relies on the listener
 * having run by the time requestConsentInfoUpdate returns, since it reads the result right after
 * the call.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.talverel.dev.voicedubmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EuConsentHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    private ConsentStatus status() {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final local.
        ConsentStatus[] status = new ConsentStatus[1];
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[0],
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        status[0] = consentStatus;
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                    }
                });
        return status[0];
    }

    /**
     * Checks the three switches a consent choice stores: remove ads cleared, consent marked as
     * set, and the non-personalized switch matching the expected choice.
     */
    private static void assertFlags(boolean nonPersonalized) {
        assertFalse(AdFlags.get("REMOVE_ADS"));
        assertEquals(nonPersonalized, AdFlags.get("SHOW_NON_PERSONALIZE_ADS"));
        assertTrue(AdFlags.get("ADS_CONSENT_SET"));
    }

    @Test
    public void unknownUserMustChooseAndTheChoiceIsStored() {
        // Set to true first, so the later check shows that a consent choice clears REMOVE_ADS.
        AdFlags.put("REMOVE_ADS", true);
        EuConsentHelper.requestConsent(activity, activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A user with no stored status gets a dialog that cannot be dismissed without making a
        // choice.
        assertFalse(shadowOf(dialog).isCancelable());

        // Picking the non-personalized option closes the dialog and writes the choice to both
        // AdFlags and the library.
        dialog.findViewById(R.id.eudialog_rel_irrelevant).performClick();
        assertFalse(dialog.isShowing());
        assertFlags(true);
        assertEquals(ConsentStatus.NON_PERSONALIZED, status());
        assertEquals("Thank you for continue to see non-personalize ads!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedChoiceIsSavedWithoutAskingUnlessShowIsAsked() {
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
        AdFlags.put("SHOW_NON_PERSONALIZE_ADS", true);
        EuConsentHelper.requestConsent(activity, activity);
        // A stored PERSONALIZED status is applied silently, with no dialog, and the earlier
        // non-personalized switch is turned off.
        assertNull(ShadowDialog.getLatestDialog());
        assertFlags(false);

        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // requestConsentAndShow first applies the stored NON_PERSONALIZED status, then shows a
        // dialog that, unlike the first-time one, can be cancelled.
        EuConsentHelper.requestConsentAndShow(activity, activity);
        assertFlags(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        // Choosing continue switches to personalized ads in both the flags and the library status.
        dialog.findViewById(R.id.eudialog_rel_continue).performClick();
        assertFlags(false);
        assertEquals(ConsentStatus.PERSONALIZED, status());
    }
}
