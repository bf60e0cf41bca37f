/*
 * Runs the app's info and settings screen and ties it to a purchase that removes ads and to
 * consent-aware ad loading. onCreate builds billingClient with this activity as builder.b, scans
 * existing "inapp" entries, then wires the rows and sets their fonts and visibility. Purchase
 * results reach a(abv, List<abw>), which, like the onCreate scan and ownsRemoveAds, sets
 * REMOVE_ADS in AdFlags and calls hideAds. onResume reads AdFlags on every resume to hide ads, ask
 * for consent, or load a native ad and an interstitial. onBackPressed can show that interstitial
 * before the screen finishes.
 */
package com.talverel.dev.voicedubmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.psdev.licensesdialog.LicensesDialog;

import java.util.ArrayList;
import java.util.List;

import app.consent.AdFlags;
import app.consent.EuConsentHelper;
import app.consent.abp;
import app.consent.abq;
import app.consent.abr;
import app.consent.abt;
import app.consent.abu;
import app.consent.abv;
import app.consent.abw;
import app.consent.abx;
import app.consent.aby;
import app.consent.abz;
import app.consent.aca;
import app.consent.AdLoader;
import app.consent.AdListener;
import app.consent.AdRequest;
import app.consent.InterstitialAd;
import app.consent.LoadAdError;
import app.consent.VideoController;
import app.consent.VideoOptions;
import app.consent.NativeAdOptions;
import app.consent.UnifiedNativeAd;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Implements abx, so this activity can be handed to the builder in onCreate; a(abv, List<abw>)
 * below is its implementation of that interface.
 */
public class InfoActivity extends Activity implements abx {

    /**
     * Replaced by a new instance on every resume that reaches the loading branch, and null until
     * then; onBackPressed finishes at once while it is null.
     */
    InterstitialAd interstitialAd;
    RelativeLayout adLayout;
    /**
     * Both are rebuilt on each loading resume and carry the same personalized or non-personalized
     * choice.
     */
    AdRequest adRequest, interstitialRequest;

    /**
     * Views found in onCreate; divider3 is toggled together with the consent row there, and
     * hideAds hides divider1 and divider3 along with the rows.
     */
    TextView headerLabel;
    RelativeLayout adFreeLayout, licenseLayout, shareAppLayout, rateUsLayout, userConsentLayout, privacyLayout;
    TextView versionText, adFreeLabel, licenseLabel, shareAppLabel, rateUsLabel, userConsentLabel, privacyLabel, versionLabel;
    View divider1, divider3;

    /**
     * Keeps the most recently loaded native ad so onPause and onDestroy can call destroy() on it;
     * null until the first ad arrives.
     */
    UnifiedNativeAd nativeAd;

    /**
     * Built once in onCreate and used for the startup scan, the purchase dialog, acknowledgement
     * in a(abv, List<abw>) and ownsRemoveAds.
     */
    abr billingClient;
    /**
     * Set to the current activity in onCreate and passed as the second argument to
     * EuConsentHelper's consent calls; each new InfoActivity overwrites it.
     */
    public static Activity instance;

    /**
     * Read only once in onCreate to show or hide the consent row; onResume reads EEA_USER from
     * AdFlags directly instead.
     */
    boolean eeaUser = false;

    /**
     * Loaded from the asset at EUGeneralHelper.fontPath and applied to the header and every
     * settings label and text.
     */
    Typeface faceLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try, so any exception, such as a failed package lookup, is printed
        // and the remaining steps are skipped, leaving the fields they would assign null.
        try {

            setContentView(R.layout.activity_info);
            instance = this;
            faceLight = Typeface.createFromAsset(getAssets(), EUGeneralHelper.fontPath);

            // The builder gets true in field a and this activity, an abx, in field b before
            // builder.a() produces billingClient.
            abr.a builder = abr.a(this);
            builder.a = true;
            builder.b = this;
            billingClient = builder.a();

            // The object passed here has an empty a(), so nothing in this activity waits for it;
            // the query below runs as soon as this call returns.
            billingClient.a(new abt() {
                @Override
                public void a() {
                }
            });
            // Restores the ad-free state at startup: an "inapp" entry whose a() equals
            // EUGeneralHelper.o sets REMOVE_ADS to true. A null result or an empty list leaves
            // AdFlags unchanged. hideAds is not called here; the hiding happens in the onResume
            // that follows onCreate.
            abw.a purchasesResult = billingClient.a("inapp");
            if (purchasesResult != null) {
                List<abw> purchases = purchasesResult.a;
                if (purchases != null && !purchases.isEmpty()) {
                    for (abw purchase : purchases) {
                        if (purchase.a().equals(EUGeneralHelper.o)) {
                            // AdFlags.init() comes before every AdFlags get and put in this file,
                            // here as elsewhere.
                            AdFlags.init();
                            AdFlags.put("REMOVE_ADS", true);
                        }
                    }
                }
            }
            /*
             * All controllers initialize
             * */
            headerLabel = findViewById(R.id.info_lbl_header);
            headerLabel.setTypeface(faceLight);

            versionLabel = findViewById(R.id.setting_lbl_version);
            adFreeLabel = findViewById(R.id.setting_lbl_ad_free);
            userConsentLabel = findViewById(R.id.setting_lbl_user_consent);
            shareAppLabel = findViewById(R.id.setting_lbl_share_app);
            rateUsLabel = findViewById(R.id.setting_lbl_rate_us);
            privacyLabel = findViewById(R.id.setting_lbl_privacy);
            licenseLabel = findViewById(R.id.setting_lbl_license);
            versionText = findViewById(R.id.setting_txt_version);

            adFreeLayout = findViewById(R.id.setting_rel_ad_free);
            userConsentLayout = findViewById(R.id.setting_rel_user_consent);
            shareAppLayout = findViewById(R.id.setting_rel_share_app);
            rateUsLayout = findViewById(R.id.setting_rel_rate_us);
            privacyLayout = findViewById(R.id.setting_rel_privacy);
            licenseLayout = findViewById(R.id.setting_rel_license);

            divider1 = findViewById(R.id.setting_view_1);
            divider3 = findViewById(R.id.setting_view_3);

            versionLabel.setTypeface(faceLight);
            adFreeLabel.setTypeface(faceLight);
            userConsentLabel.setTypeface(faceLight);
            shareAppLabel.setTypeface(faceLight);
            rateUsLabel.setTypeface(faceLight);
            privacyLabel.setTypeface(faceLight);
            licenseLabel.setTypeface(faceLight);
            versionText.setTypeface(faceLight);

            /*
             * Set Package version
             * */
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName of this app's own package is shown unchanged; flag 0 asks for no extra
            // package details.
            String verCode = pInfo.versionName;
            versionText.setText(verCode);

            AdFlags.init();
            eeaUser = AdFlags.get("EEA_USER");
            // The consent row and its divider show only for EEA users, but hideAds hides them
            // again whatever this flag says.
            if (!eeaUser) {
                userConsentLayout.setVisibility(View.GONE);
                divider3.setVisibility(View.GONE);
            } else {
                userConsentLayout.setVisibility(View.VISIBLE);
                divider3.setVisibility(View.VISIBLE);
            }
            /*
             * Click Listeners
             * */
            adFreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(InfoActivity.this, R.style.TransparentBackground);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_rate);
                    Button btnOK = dialog.findViewById(R.id.dialog_conform_btn_yes);
                    Button btnCancel = dialog.findViewById(R.id.dialog_conform_btn_no);
                    TextView mHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
                    TextView mMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

                    // A new Typeface is read from the asset each time the dialog opens; this local
                    // shadows the field faceLight.
                    Typeface faceLight = Typeface.createFromAsset(getAssets(), EUGeneralHelper.fontPath);

                    btnOK.setTypeface(faceLight);
                    btnCancel.setTypeface(faceLight);
                    mHeader.setTypeface(faceLight);
                    mMessage.setTypeface(faceLight);
                    mHeader.setText("Confirm Your In-App Purchase");
                    mMessage.setText("With purchasing this item all ads from application will be removed.");
                    btnOK.setText("Purchase");
                    btnCancel.setText("Cancel");
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // The query names a single id, EUGeneralHelper.o, with the type
                                // string "inapp". In the callback, only an entry whose a() matches
                                // that id leads to billingClient.a(InfoActivity.this, flowParams).
                                List<String> skuList = new ArrayList<> ();
                                skuList.add(EUGeneralHelper.o);
                                abz.a params = abz.a();
                                params.a(skuList).a = "inapp";
                                billingClient.a(params.a(), new aca() {
                                    @Override
                                    public void a(List<aby> skuDetailsList) {
                                        for (aby skuDetails : skuDetailsList) {
                                            String sku = skuDetails.a();
                                            if (EUGeneralHelper.o.equals(sku)) {
                                                abu flowParams = abu.a()
                                                        .a(skuDetails)
                                                        .a();
                                                billingClient.a(InfoActivity.this, flowParams);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Catches only exceptions thrown while the query is sent; the
                                // callback body has no try of its own.
                                e.printStackTrace();
                            }

                            // The dialog closes as soon as billingClient.a returns, whether or not
                            // the product list has arrived.
                            dialog.dismiss();
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });

            userConsentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is requested only with a network connection; otherwise a toast is
                    // shown and nothing else changes.
                    if (EuConsentHelper.checkNetworkConnected(InfoActivity.this)) {
                        EuConsentHelper.requestConsentAndShow(InfoActivity.this, instance);
                    } else {
                        EuConsentHelper.showErrorToast(InfoActivity.this, "Please enable your internet connection!");
                    }
                }
            });

            shareAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EuConsentHelper.shareApp(InfoActivity.this);
                }
            });

            rateUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EuConsentHelper.showRateDialog(InfoActivity.this);
                }
            });

            privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(InfoActivity.this, PrivacyPolicyActivity.class));
                }
            });

            licenseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Notices come from the raw resource R.raw.notices; an exception while
                        // building or showing the dialog is printed and the screen stays as it is.
                        new LicensesDialog.Builder(InfoActivity.this)
                                .setNotices(R.raw.notices)
                                .build()
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles results given to this abx implementation. With code 0 and a non-null list, each
     * entry with c() equal to 1 and a() equal to EUGeneralHelper.o either gets acknowledged first,
     * when d() is false, or unlocks ad removal at once, when d() is true. On the acknowledgement
     * path, REMOVE_ADS is set and hideAds called only after the callback reports code 0. Code 7 is
     * passed to ownsRemoveAds. Any other code, or code 0 with a null list, changes nothing.
     */
    @Override
    public void a(abv billingResult, final List<abw> purchases) {
        if (billingResult.a == 0 && purchases != null) {
            for (abw purchase : purchases) {
                if (purchase.c() == 1 && EUGeneralHelper.o.equals(purchase.a())) {
                    if (!purchase.d()) {
                        abp.a paramsBuilder = abp.a();
                        // The acknowledgement request carries purchase.b() in field a of the abp
                        // builder.
                        paramsBuilder.a = purchase.b();
                        abp acknowledgePurchaseParams = paramsBuilder.a();
                        billingClient.a(acknowledgePurchaseParams, new abq() {
                            @Override
                            public void a(abv result) {
                                // Both result fields are logged at error level whatever the
                                // outcome, so a failed acknowledgement shows up only in the log.
                                Log.e("result", result.a + "::" + result.b);
                                if (result.a == 0) {
                                    AdFlags.init();
                                    AdFlags.put("REMOVE_ADS", true);
                                    hideAds();
                                }
                            }
                        });
                    } else {
                        if (purchase.a().equals(EUGeneralHelper.o)) {
                            AdFlags.init();
                            AdFlags.put("REMOVE_ADS", true);
                            hideAds();
                        }
                    }

                }
            }
        } else if (billingResult.a != 1 && billingResult.a == 7) {
            // For code 7, owned "inapp" entries are queried again instead of reading the list
            // passed in.
            if (ownsRemoveAds()) {
                AdFlags.init();
                AdFlags.put("REMOVE_ADS", true);
                hideAds();
            }
        }
    }

    /**
     * Returns true at the first owned "inapp" entry whose a() equals EUGeneralHelper.o; a null
     * result or null list gives false. Only the code-7 branch of a(abv, List<abw>) calls it.
     */
    private boolean ownsRemoveAds() {
        abw.a purchasesResult = billingClient.a("inapp");
        if (purchasesResult != null && purchasesResult.a != null) {
            for (abw purchase : purchasesResult.a) {
                if (EUGeneralHelper.o.equals(purchase.a())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdFlags.init();
        /*
        See if the ad is removed
        */
        if (!AdFlags.get("REMOVE_ADS")) {
            /*
            See if internet is available
             */
            if (!EuConsentHelper.checkNetworkConnected(InfoActivity.this)) {
                hideAds();
                return;
            }
            /*
            See if EEA region user
             */
            AdFlags.init();
            if (AdFlags.get("EEA_USER")) {
                AdFlags.init();
                if (!AdFlags.get("ADS_CONSENT_SET")) {
                    // Returning here leaves the current ad views and rows as they are; the helper
                    // gets this activity both as context and as instance.
                    EuConsentHelper.requestConsent(InfoActivity.this, instance);
                    return;
                }
            }
            /*
            Load Ads to the layout if all conditions fulfills
             */
            AdFlags.init();
            if (AdFlags.get("GOOGLE_PLAY_STORE_USER_ONLY")) {
                // Each successful load replaces nativeAd and the contents of native_ad_layout, and
                // a later loading resume does the same again.
                AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.nativeAdUnitId);
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                                FrameLayout frameLayout =
                                        findViewById(R.id.native_ad_layout);
                                // Inflated without a parent so that it can be added to frameLayout
                                // once it is filled.
                                UnifiedNativeAdView nativead =
                                        (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);

                                nativeAd = ad;
                                nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                    @Override
                                    public void onVideoEnd() {
                                        super.onVideoEnd();
                                    }
                                });

                                // Each asset view is registered with the ad view before
                                // setNativeAd attaches the ad, so the SDK knows which view shows
                                // which asset.
                                View adIcon = nativead.findViewById(R.id.ad_app_icon);
                                View adHeadline = nativead.findViewById(R.id.ad_headline);
                                View adBody = nativead.findViewById(R.id.ad_body);
                                View adStars = nativead.findViewById(R.id.ad_stars);
                                View adPrice = nativead.findViewById(R.id.ad_price);
                                View adStore = nativead.findViewById(R.id.ad_store);
                                View adAdvertiser = nativead.findViewById(R.id.ad_advertiser);
                                View adCallToAction = nativead.findViewById(R.id.ad_call_to_action);

                                nativead.setIconView(adIcon);
                                nativead.setHeadlineView(adHeadline);
                                nativead.setBodyView(adBody);
                                nativead.setStarRatingView(adStars);
                                nativead.setPriceView(adPrice);
                                nativead.setStoreView(adStore);
                                nativead.setAdvertiserView(adAdvertiser);
                                nativead.setCallToActionView(adCallToAction);
                                nativead.setMediaView(nativead.findViewById(R.id.ad_media));


                                ((TextView) adHeadline).setText(nativeAd.getHeadline());
                                ((TextView) adBody).setText(nativeAd.getBody());
                                Button btn = (Button) adCallToAction;
                                btn.setText(nativeAd.getCallToAction());

                                // A null asset hides its view. The icon uses GONE, while price,
                                // store, rating and advertiser use INVISIBLE and keep their space.
                                if (nativeAd.getIcon() == null) {
                                    adIcon.setVisibility(View.GONE);
                                } else {
                                    ((ImageView) adIcon).setImageDrawable(nativeAd.getIcon().getDrawable());
                                    adIcon.setVisibility(View.VISIBLE);
                                }

                                if (nativeAd.getPrice() == null) {
                                    adPrice.setVisibility(View.INVISIBLE);
                                } else {
                                    adPrice.setVisibility(View.VISIBLE);
                                    ((TextView) adPrice).setText(nativeAd.getPrice());
                                }

                                if (nativeAd.getStore() == null) {
                                    adStore.setVisibility(View.INVISIBLE);
                                } else {
                                    adStore.setVisibility(View.VISIBLE);
                                    ((TextView) adStore).setText(nativeAd.getStore());
                                }

                                if (nativeAd.getStarRating() == null) {
                                    adStars.setVisibility(View.INVISIBLE);
                                } else {
                                    ((RatingBar) adStars).setRating(nativeAd.getStarRating().floatValue());
                                    adStars.setVisibility(View.VISIBLE);
                                }

                                if (nativeAd.getAdvertiser() == null) {
                                    adAdvertiser.setVisibility(View.INVISIBLE);
                                } else {
                                    ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
                                    adAdvertiser.setVisibility(View.VISIBLE);
                                }

                                adBody.setVisibility(View.GONE);
                                adStars.setVisibility(View.VISIBLE);
                                adAdvertiser.setVisibility(View.VISIBLE);
                                adStore.setVisibility(View.GONE);
                                adPrice.setVisibility(View.GONE);

                                nativead.setNativeAd(nativeAd);

                                // Ensure that the parent view doesn't already contain an ad view.
                                frameLayout.removeAllViews();

                                // Place the AdView into the parent.
                                frameLayout.addView(nativead);

                            }
                        });

                VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                // Video in the native ad starts muted.
                videoOptionsBuilder.startMuted = true;
                VideoOptions videoOptions = videoOptionsBuilder.build();
                NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                adOptionsBuilder.videoOptions = videoOptions;
                builder.withNativeAdOptions(adOptionsBuilder.build());

                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                }).build();

                // Both requests make the same choice. With SHOW_NON_PERSONALIZE_ADS set, a bundle
                // holding npa = "1" is attached for AdMobAdapter; otherwise a plain request is
                // built.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdFlags.init();
                if (AdFlags.get("SHOW_NON_PERSONALIZE_ADS")) {
                    adRequest = new AdRequest.AdRequestBuilder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else {
                    adRequest = new AdRequest.AdRequestBuilder().build();
                }
                adLoader.loadAd(adRequest);

                // The interstitial has its own try, so a failure here is printed without affecting
                // the native request already sent.
                try {
                    Bundle extra = new Bundle();
                    extra.putString("npa", "1");
                    AdFlags.init();
                    if (AdFlags.get("SHOW_NON_PERSONALIZE_ADS")) {
                        interstitialRequest = new AdRequest.AdRequestBuilder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extra)
                                .build();
                    } else {
                        interstitialRequest = new AdRequest.AdRequestBuilder().build();
                    }
                    // A new InterstitialAd replaces any earlier one, so onBackPressed always
                    // checks the latest.
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(EUGeneralHelper.interstitialAdUnitId);
                    interstitialAd.loadAd(interstitialRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // This finish pairs with onBackPressed, which calls
                            // interstitialAd.ad.show() instead of finishing when the ad can be shown.
                            finish();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                hideAds();
            }
        } else {
            hideAds();
        }

    }

    void hideAds() {
        // Hides the ad container along with the ad-free row, the consent row and both dividers. It
        // reads adFreeLayout, divider1, userConsentLayout and divider3, so onCreate must have
        // assigned them. Of these rows, only the consent row is made visible again anywhere in
        // this file, and only in onCreate.
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
        adFreeLayout.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        userConsentLayout.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when no native ad has loaded.
        if (nativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // nativeAd keeps the last loaded ad, and destroy() is called on it on both pause and destroy.
        if (nativeAd != null) {
            Log.e("Pause :", "Native Ad paused...");
            nativeAd.destroy();
        }
    }

    /**
     * The interstitial is shown only when REMOVE_ADS is unset, interstitialAd exists,
     * interstitialAd.ad.isLoaded() is true and the app is at least STARTED. Every other path finishes
     * straight away. On the show path, finish is left to the listener's onAdClosed() set in onResume.
     */
    @Override
    public void onBackPressed() {
        AdFlags.init();
        if (!AdFlags.get("REMOVE_ADS")) {
            if (interstitialAd != null) {
                if (interstitialAd.ad.isLoaded()) {
                    // ProcessLifecycleOwner reports the state of the whole app process, so the ad
                    // is shown only while some activity of the app is at least started.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        interstitialAd.ad.show();
                    } else finish();
                } else finish();
            } else finish();
        } else {
            finish();
        }
    }

}
