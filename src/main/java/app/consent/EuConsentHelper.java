/*
 * Static helpers for app dialogs and intents, plus an EU ad-consent flow built on the Google ads
 * consent library. requestConsent and requestConsentAndShow ask ConsentInformation for an update
 * asynchronously. For users in the EEA or of unknown location, a known status is written to
 * ConsentInformation and to three AdFlags keys, while showConsentDialog asks the user and writes
 * the same keys from its buttons. The rate and exit dialogs share one layout and change only its
 * texts and click handlers, and several methods leave values in static fields that persist across
 * calls.
 */
package app.consent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.talverel.dev.voicedubmaker.EUGeneralHelper;
import com.talverel.dev.voicedubmaker.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EuConsentHelper {

    /**
     * Result of the last checkNetworkConnected call; it stays false until that method first runs,
     * and no other method here updates it.
     */
    public static boolean networkConnected = false;
    private static String logTag = "EUGeneralClass: ";
    /**
     * Context passed to the most recent showRateDialog or shareApp call; each call overwrites it
     * and nothing clears it.
     */
    private static Context appContext;

    /*Method - 0 - Rate App*/
    public static void showRateDialog(Context context) {
        // Any exception while building or showing the dialog, such as a missing view id, is only
        // printed, so the caller gets neither a dialog nor an error.
        try {
            appContext = context;
            // The store link is the shared prefix followed by this app's package name; shareApp
            // builds the same link.
            String rate_app_url = EUGeneralHelper.storeUrlPrefix + appContext.getPackageName();
            Context currentContext = appContext;
            final Dialog dialog = new Dialog(currentContext, R.style.TransparentBackground);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // dialog_rate is also used by showExitDialog, which sets different texts and listeners
            // on the same four views.
            dialog.setContentView(R.layout.dialog_rate);

            Button dialogConformBtnYes = dialog.findViewById(R.id.dialog_conform_btn_yes);
            Button dialogConformBtnNo = dialog.findViewById(R.id.dialog_conform_btn_no);
            TextView dialogConformTxtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
            TextView dialogConformTxtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

            dialogConformTxtHeader.setText("Rate App");
            dialogConformTxtMessage.setText("Are you sure you want to rate my app?\nThanks for support!");
            dialogConformBtnYes.setText("Rate now");
            dialogConformBtnNo.setText("Cancel");

            // RateNowListener opens the link and then dismisses the dialog; RateCancelListener
            // only dismisses it.
            dialogConformBtnYes.setOnClickListener(new RateNowListener(rate_app_url, currentContext, dialog));

            dialogConformBtnNo.setOnClickListener(new RateCancelListener(dialog));

            dialog.show();

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /*Method - 1 - Share App*/
    public static void shareApp(Context context) {
        try {
            appContext = context;
            String appName = appContext.getResources().getString(R.string.app_name) + " :";
            String shareApp = EUGeneralHelper.storeUrlPrefix + appContext.getPackageName();
            // A plain-text ACTION_SEND wrapped in a chooser so the user picks the target app; the
            // text is the app-name line followed by the store link.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + shareApp);
            // A failure to start the chooser is printed and ignored, like every other exception in
            // this method.
            appContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /*Method - 2 - Check the device have network connection*/
    public static boolean checkNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = connManager.getActiveNetworkInfo();  /*Check the network connected or not*/

        // True only when an active network exists, is connected or connecting, and is also
        // available and fully connected, so a network that is still connecting yields false.
        if (network != null && network.isConnectedOrConnecting()) {
            if (connManager.getActiveNetworkInfo().isAvailable() &&
                    connManager.getActiveNetworkInfo().isConnected()) {
                networkConnected = true;
            } else {
                networkConnected = false;
            }
        } else {
            networkConnected = false;
        }

        // The result is also kept in networkConnected for other code to read.
        return networkConnected;
    }

    /*Method - 3 - Showing Info Toast*/
    public static void showInfoToast(Context context, String message) {
        // The three toast helpers differ only in the int they pass to ToastHelper.makeToast; all
        // of them use ToastHelper.toastFont and show the toast at once.
        ToastHelper.makeToast(context, message, ToastHelper.toastFont, 1).show();
    }

    /*Method - 4 - Showing Warning Toast*/
    public static void showWarningToast(Context context, String message) {
        ToastHelper.makeToast(context, message, ToastHelper.toastFont, 2).show();
    }

    /*Method - 5 - Showing Error Toast*/
    public static void showErrorToast(Context context, String message) {
        ToastHelper.makeToast(context, message, ToastHelper.toastFont, 3).show();
    }

    /*Method - 6 - Show Exit App Dialog*/
    public static void showExitDialog(Context context, Activity activity) {
        // Unlike showRateDialog, this method has no try block, so a failure while building the
        // dialog reaches the caller.
        final Dialog dialog = new Dialog(context, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);

        Button dialogConformBtnYes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button dialogConformBtnNo = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView dialogConformTxtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialogConformTxtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

        dialogConformTxtHeader.setText("Exit");
        dialogConformTxtMessage.setText("Are you sure you want to exit from app?");
        dialogConformBtnYes.setText("Exit");
        dialogConformBtnNo.setText("Cancel");

        // Exit dismisses the dialog before finishing the activity; only that activity ends, unlike
        // exitApp, which also kills the process.
        dialogConformBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishActivity(activity);
            }
        });

        dialogConformBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /*Method - 7 - EU Consent Method*/
    public static void requestConsent(final Context context, final Activity activity) {
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        md5Hex(deviceId).toUpperCase();

        // Both consent methods use the singleton ConsentInformation; the callback fetches the same
        // instance again to read the location and store the status.
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {EUGeneralHelper.publisherId};

        // The update is asynchronous: this method returns at once, and the listener decides later
        // whether to record a status or show the dialog.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    Log.e(logTag, "User is from EEA!");
                    // A known status is saved both to ConsentInformation and to the three
                    // AdFlags flags. UNKNOWN asks the user instead.
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e(logTag, "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                        /*Save consent status*/
                        AdFlags.getInstance();
                        AdFlags.put("REMOVE_ADS", false);
                        AdFlags.getInstance();
                        AdFlags.put("SHOW_NON_PERSONALIZE_ADS", false);
                        AdFlags.getInstance();
                        AdFlags.put("ADS_CONSENT_SET", true);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(logTag, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        /*Save consent status*/
                        AdFlags.getInstance();
                        AdFlags.put("REMOVE_ADS", false);
                        AdFlags.getInstance();
                        AdFlags.put("SHOW_NON_PERSONALIZE_ADS", true);
                        AdFlags.getInstance();
                        AdFlags.put("ADS_CONSENT_SET", true);
                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        // Passing false makes the dialog not cancelable, so the back key and
                        // outside taps cannot close it and the user must pick one of its options.
                        Log.e(logTag, "User has neither granted nor declined consent!");
                        /*Show Consent Dialog*/
                        showConsentDialog(context, activity, false);
                    }
                } else {
                    // Outside the EEA no status is stored, no AdFlags key is written and no dialog
                    // is shown.
                    Log.e(logTag, "User is not from EEA!");
                }
            }

            // A failure only logs the description; no status, flag or dialog follows, and nothing
            // retries.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e(logTag, "Consent Status Failed :" + errorDescription);
            }

        });
    }

    /*Method - 8 - EU Consent Request & Show*/
    public static void requestConsentAndShow(final Context context, final Activity activity) {
        // Same flow as requestConsent, except that the consent dialog is shown, cancelable, for
        // each of the three statuses, after any known status has first been recorded.
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        md5Hex(deviceId).toUpperCase();

        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {EUGeneralHelper.publisherId};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    Log.e(logTag, "User is from EEA!");
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e(logTag, "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                        /*Save consent status*/
                        AdFlags.getInstance();
                        AdFlags.put("REMOVE_ADS", false);
                        AdFlags.getInstance();
                        AdFlags.put("SHOW_NON_PERSONALIZE_ADS", false);
                        AdFlags.getInstance();
                        AdFlags.put("ADS_CONSENT_SET", true);

                        /*Show Consent Dialog*/
                        showConsentDialog(context, activity, true);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(logTag, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        /*Save consent status*/
                        AdFlags.getInstance();
                        AdFlags.put("REMOVE_ADS", false);
                        AdFlags.getInstance();
                        AdFlags.put("SHOW_NON_PERSONALIZE_ADS", true);
                        AdFlags.getInstance();
                        AdFlags.put("ADS_CONSENT_SET", true);

                        /*Show Consent Dialog*/
                        showConsentDialog(context, activity, true);
                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        Log.e(logTag, "User has neither granted nor declined consent!");
                        /*Show Consent Dialog*/
                        showConsentDialog(context, activity, true);
                    }
                } else {
                    Log.e(logTag, "User is not from EEA!");
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e(logTag, "Consent Status Failed :" + errorDescription);
            }

        });
    }

    /*Method - 9 - Show EU Consent Dialog*/
    public static void showConsentDialog(final Context context, final Activity activity, boolean isCancelAble) {
        // Builds the consent dialog from eu_consent_custom; isCancelAble controls whether back and
        // outside taps can close it without a choice.
        final Dialog dialog = new Dialog(context, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.eu_consent_custom);
        dialog.setCancelable(isCancelAble);
        TextView textViewAppName = dialog.findViewById(R.id.eudialog_txt_appname);
        TextView textViewCare = dialog.findViewById(R.id.eudialog_txt_care);
        TextView textViewAsk = dialog.findViewById(R.id.eudialog_txt_askcontinue);
        TextView textViewDesc = dialog.findViewById(R.id.eudialog_txt_desc);
        TextView textViewLearnMore = dialog.findViewById(R.id.eudialog_lbl_learnmore);
        TextView textViewContinue = dialog.findViewById(R.id.eudialog_lbl_continue);
        TextView textViewIrrelevant = dialog.findViewById(R.id.eudialog_lbl_irrelevant);
        TextView textViewRemoveAds = dialog.findViewById(R.id.eudialog_lbl_removeads);
        TextView textViewExit = dialog.findViewById(R.id.eudialog_lbl_exit);

        /*Set Font*/
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), EUGeneralHelper.fontPath);
        // The typeface is loaded from the asset path on each call and applied to all nine text
        // views.
        textViewAppName.setTypeface(typeface);
        textViewCare.setTypeface(typeface);
        textViewAsk.setTypeface(typeface);
        textViewDesc.setTypeface(typeface);
        textViewLearnMore.setTypeface(typeface);
        textViewContinue.setTypeface(typeface);
        textViewIrrelevant.setTypeface(typeface);
        textViewRemoveAds.setTypeface(typeface);
        textViewExit.setTypeface(typeface);

        RelativeLayout continueLayout = dialog.findViewById(R.id.eudialog_rel_continue);
        RelativeLayout irrelevantLayout = dialog.findViewById(R.id.eudialog_rel_irrelevant);
        RelativeLayout removeAdsLayout = dialog.findViewById(R.id.eudialog_rel_removeads);
        RelativeLayout exitLayout = dialog.findViewById(R.id.eudialog_rel_exit);

        /*Remove-ads option is hidden*/
        removeAdsLayout.setVisibility(View.GONE);

        // The description is built with the app name from resources, which also fills the title
        // view.
        String appName = context.getResources().getString(R.string.app_name);
        String desc = "You can change your choice anytime for " + appName +
                " in the app settings." +
                "Our partners collect data and use a unique identifier on your device to show" +
                " you ads.";

        textViewAppName.setText(appName);
        textViewCare.setText("We care about your privacy & data security.We keep this app free by showing ads.");
        textViewAsk.setText("Can we continue to use yor data to tailor ads for you?");
        textViewDesc.setText(desc);
        textViewLearnMore.setText("Privacy & Policy\nHow App & our partners uses your data!");

        // Continue records personalized ads: the dialog is cancelled first, then the three AdFlags
        // keys are written as in the PERSONALIZED callback branch, and finally ConsentInformation
        // is updated.
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                showInfoToast(context, "Thank you for continue to see personalize ads!");
                /*Save consent status*/
                AdFlags.getInstance();
                AdFlags.put("REMOVE_ADS", false);
                AdFlags.getInstance();
                AdFlags.put("SHOW_NON_PERSONALIZE_ADS", false);
                AdFlags.getInstance();
                AdFlags.put("ADS_CONSENT_SET", true);
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            }
        });

        // Mirrors the continue handler for non-personalized ads, setting SHOW_NON_PERSONALIZE_ADS
        // to true.
        irrelevantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                showInfoToast(context, "Thank you for continue to see non-personalize ads!");
                /*Save consent status*/
                AdFlags.getInstance();
                AdFlags.put("REMOVE_ADS", false);
                AdFlags.getInstance();
                AdFlags.put("SHOW_NON_PERSONALIZE_ADS", true);
                AdFlags.getInstance();
                AdFlags.put("ADS_CONSENT_SET", true);
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }
        });

        // Exit records no consent and ends the whole process through exitApp.
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                exitApp(activity);
            }
        });

        // Opens a fixed privacy policy page with ACTION_VIEW; the consent dialog stays open behind
        // it.
        textViewLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://apps.example/privacy_policy.html"));
                context.startActivity(browserIntent);
            }
        });

        dialog.show();
    }

    /*Method - 10 - MD5 hex of a string*/
    private static String md5Hex(String message) {
        // Hex-encodes the MD5 digest of the string's bytes in the platform default charset, giving
        // 32 lowercase characters; a null message throws NullPointerException, and a missing MD5
        // provider returns an empty string after printing the trace.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so byte -1 gives "ff" instead of
                // "ffffffff"; the loop below pads single digits, so 5 gives "05".
                String hex = Integer.toHexString(b & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /*Method - 11 - Exit App*/
    @SuppressLint("NewApi")
    public static void exitApp(Activity activity) {
        // The annotation silences lint's API-level check for finishAndRemoveTask. The task is
        // removed before the process is killed, so the app also leaves the recent-apps list, and
        // System.exit follows as a further stop.
        activity.finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /*Method - 12 - finish activity*/
    public static void finishActivity(Activity activity) {
        // Only finishes the given activity; the process and any other activities keep running.
        activity.finish();
    }
}
