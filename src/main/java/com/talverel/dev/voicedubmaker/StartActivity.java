/*
 * Runs the launch screen. It records the install source and region in AdFlags, reads stored
 * purchases through billingClient, wires four buttons, and on every resume either loads a native
 * ad or hides the ad area. AdFlags is the shared state that links these steps. REMOVE_ADS, set by
 * checkPurchases or by a(abv, List), turns off the notification services in onCreate, the ad load
 * in onResume and the exit ad in onBackPressed. The Start and My Work buttons open their screens
 * only after their permissions are granted, and the ads image opens a dialog that starts the
 * purchase of one item.
 */
package com.talverel.dev.voicedubmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talverel.dev.voicedubmaker.firebase.EveningNotifyService;
import com.talverel.dev.voicedubmaker.firebase.MorningNotifyService;
import com.talverel.dev.voicedubmaker.firebase.ReBootReceiver;

import java.util.ArrayList;
import java.util.List;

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
import app.consent.AdFlags;
import app.consent.AdListener;
import app.consent.AdLoader;
import app.consent.AdRequest;
import app.consent.LoadAdError;
import app.consent.VideoOptions;
import app.consent.NativeAdOptions;
import app.consent.UnifiedNativeAd;
import app.consent.PermissionRequest;
import app.consent.PermissionListener;
import app.consent.Permissions;
import app.consent.EuConsentHelper;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implements abx, whose method a(abv, List<abw>) is overridden below; onCreate also assigns this
 * activity to the billing builder's field b.
 */
public class StartActivity extends AppCompatActivity implements abx {
    ImageView adsImage, infoImage;
    /**
     * Static reference set in onCreate and passed to EuConsentHelper.showExitDialog on back press;
     * it points at the most recently created StartActivity.
     */
    public static Activity instance;
    RelativeLayout workLayout, startLayout, adLayout;
    /**
     * Holds the most recently loaded native ad so that onPause and onDestroy can destroy it; it
     * stays null until a load succeeds.
     */
    UnifiedNativeAd nativeAd;
    Animation buttonAnim;
    /**
     * Built once in onCreate, then used by checkPurchases, by the purchase dialog and by the
     * callback in a(abv, List).
     */
    abr billingClient;
    /**
     * Assigned again on every resume that reaches the ad load, with or without the
     * non-personalized extras.
     */
    AdRequest bannerAdRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only Resources.NotFoundException is caught here, so any other exception thrown during
        // setup still reaches the caller.
        try {
            setContentView(R.layout.activity_start);
            instance = StartActivity.this;
            // Because equals is called on the literal, a null installer name gives false instead
            // of throwing, and onResume then hides the ad area instead of loading an ad.
            AdFlags.put("GOOGLE_PLAY_STORE_USER_ONLY",
                    "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName())));
            // Read in onResume to decide whether a consent request must come before any ad load.
            AdFlags.put("EEA_USER", ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown());

            // Runs before onBackPressed can call MyExitView.showExitView.
            MyExitView.init(StartActivity.this);

            // Installs a VM policy built from a fresh builder with no checks enabled, which
            // replaces the VM policy that was active.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // One animation instance is shared by all four clickable views.
            buttonAnim = AnimationUtils.loadAnimation(this, R.anim.button_push);

            workLayout = findViewById(R.id.layout_work);
            startLayout = findViewById(R.id.layout_start);

            infoImage = findViewById(R.id.img_info);
            adsImage = findViewById(R.id.img_ads);

            // Builder fields a and b are assigned before a() builds billingClient; b receives this
            // activity.
            abr.a purchaseBuilder = abr.a(this);
            purchaseBuilder.a = true;
            purchaseBuilder.b = this;
            billingClient = purchaseBuilder.a();

            // The abt passed here has an empty callback, so no later step waits on it;
            // checkPurchases runs right after this call, not from inside the callback.
            billingClient.a(new abt() {
                @Override
                public void a() {

                }
            });

            // Runs synchronously inside onCreate, so REMOVE_ADS may already be true when the
            // notification block at the end of onCreate and the first onResume read it.
            checkPurchases();

            startLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(buttonAnim);
                    // Asks for both storage permissions plus RECORD_AUDIO. HomeActivity is started
                    // only from onPermissionGranted, and no other listener method is overridden
                    // here.
                    PermissionRequest permissionRequest = Permissions.with(StartActivity.this);
                    permissionRequest.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
                    permissionRequest.listener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            startActivity(new Intent(StartActivity.this, HomeActivity.class));
                        }
                    };
                    ((Permissions.Request) permissionRequest).check();
                }
            });

            workLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(buttonAnim);
                    // My Work asks only for the two storage permissions, without audio.
                    PermissionRequest permissionRequest = Permissions.with(StartActivity.this);
                    permissionRequest.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"};
                    permissionRequest.listener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            startActivity(new Intent(StartActivity.this, MyWorkActivity.class));
                        }
                    };
                    ((Permissions.Request) permissionRequest).check();
                }
            });

            adsImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(buttonAnim);
                    // Confirmation dialog: its yes button starts the purchase of item
                    // EUGeneralHelper.o, and its no button only dismisses the dialog.
                    final Dialog dialog = new Dialog(StartActivity.this, R.style.TransparentBackground);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_rate);

                    final Button yesBtn = dialog.findViewById(R.id.dialog_conform_btn_yes);
                    final Button noBtn = dialog.findViewById(R.id.dialog_conform_btn_no);
                    final TextView txtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
                    final TextView txtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

                    // The font is loaded from assets again on every click of the ads image.
                    Typeface type = Typeface.createFromAsset(StartActivity.this.getAssets(), EUGeneralHelper.fontPath);
                    yesBtn.setTypeface(type);
                    noBtn.setTypeface(type);
                    txtHeader.setTypeface(type);
                    txtMessage.setTypeface(type);

                    txtHeader.setText("Confirm Your In-App Purchase");
                    txtMessage.setText("With purchasing this item all ads from application will be removed.");

                    yesBtn.setText("Purchase");
                    noBtn.setText("Cancel");

                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // The request holds the single SKU EUGeneralHelper.o, with its
                                // type set to "inapp".
                                List<String> skuList = new ArrayList<>();
                                skuList.add(EUGeneralHelper.o);
                                abz.a params = abz.a();
                                params.a(skuList).a="inapp";

                                // In the result callback, only entries whose a() equals
                                // EUGeneralHelper.o start the flow; other entries are skipped, and
                                // an empty list does nothing.
                                billingClient.a(params.a(), new aca() {
                                    @Override
                                    public void a(List<aby> list) {
                                        for (aby skuDetails : list) {
                                            String sku = skuDetails.a();
                                            if (EUGeneralHelper.o.equals(sku)) {
                                                abu flowParams = abu.a().a(skuDetails).a();
                                                // This call sits inside the loop, so it runs once
                                                // for each matching entry.
                                                billingClient.a(StartActivity.this, flowParams);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog closes as soon as the query is sent, before its callback
                            // runs, and also when building the request throws.
                            dialog.dismiss();
                        }
                    });

                    noBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            infoImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(buttonAnim);
                    startActivity(new Intent(StartActivity.this, InfoActivity.class));
                }
            });

            // The reboot receiver is enabled and both notify services are started only when
            // REMOVE_ADS is false at creation time. A purchase made later in the session does not
            // reverse this here.
            if (!AdFlags.get("REMOVE_ADS")) {
                ComponentName componentName = new ComponentName(this, ReBootReceiver.class);
                getPackageManager().setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

                startService(new Intent(this, MorningNotifyService.class));
                startService(new Intent(this, EveningNotifyService.class));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored "inapp" purchases and sets REMOVE_ADS when any entry's a() equals
     * EUGeneralHelper.o. A null result or a null list returns with no change. The flag is never
     * set back to false, so an earlier true value is kept.
     */
    private void checkPurchases() {
        abw.a purchasesResult = billingClient.a("inapp");
        if (purchasesResult != null) {
            List<abw> purchases = purchasesResult.a;
            if(purchases ==null)
                return;
            if (!purchases.isEmpty()) {
                for (abw purchase : purchases) {
                    if(purchase.a().equals(EUGeneralHelper.o)){
                        AdFlags.put("REMOVE_ADS", true);
                    }
                }
            }
        }
    }

    /**
     * Purchase-update callback. When status a is 0 and the list is non-null, each entry whose c()
     * is 1 either gets the acknowledgePurchaseParams request (when d() is false) or, when d() is
     * true and its a() matches EUGeneralHelper.o, removes ads at once. Status 7 removes ads
     * without reading the list, and any other status changes nothing.
     */
    @Override
    public void a(abv billingResult, List<abw> list) {
        if (billingResult.a == 0 && list != null) {
            for (abw purchase : list) {
                if (purchase.c() == 1) {
                    if (!purchase.d()) {
                        // The request is built from the purchase's b(). REMOVE_ADS is set only if
                        // the returned status a is 0. Unlike the else branch, this path does not
                        // compare a() with EUGeneralHelper.o.
                        abp.a acknowledgePurchaseParams = abp.a();
                        acknowledgePurchaseParams.a = purchase.b();
                        abp ackPurchase = acknowledgePurchaseParams.a();
                        billingClient.a(ackPurchase, new abq() {
                            @Override
                            public void a(abv billingResult) {
                                // Logs status fields a and b, joined by "::".
                                Log.e("result", billingResult.a + "::" + billingResult.b);
                                if (billingResult.a == 0) {
                                    AdFlags.put("REMOVE_ADS", true);
                                    // Hides the ad area and the ads button at once, so the screen
                                    // shows the change without waiting for the next onResume.
                                    hideAdLayout();
                                }
                            }
                        });
                    } else {
                        if(purchase.a().equals(EUGeneralHelper.o)) {
                            AdFlags.put("REMOVE_ADS", true);
                            hideAdLayout();
                        }
                    }
                }
            }
        } else if (billingResult.a == 7) {
            AdFlags.put("REMOVE_ADS", true);
            hideAdLayout();
        }
    }

    /**
     * Picks one path on every resume. REMOVE_ADS or no network hides the ad area. An EEA user
     * without ADS_CONSENT_SET gets the consent request and no ad. Otherwise only installs flagged
     * GOOGLE_PLAY_STORE_USER_ONLY load a native ad, and all others hide the ad area. Example:
     * EEA_USER true and ADS_CONSENT_SET false takes the consent branch even for a store install,
     * so no ad loads on that resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!AdFlags.get("REMOVE_ADS")) {
            if (EuConsentHelper.checkNetworkConnected(this)) {
                if (AdFlags.get("EEA_USER") && !AdFlags.get("ADS_CONSENT_SET")) {
                    EuConsentHelper.requestConsent(StartActivity.this, StartActivity.this);
                } else if (AdFlags.get("GOOGLE_PLAY_STORE_USER_ONLY")) {
                    AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.nativeAdUnitId);
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                            FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                            // Inflated with a null parent because it is attached to
                            // native_ad_layout only at the end of this callback.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);

                            // Replaces any earlier ad in the field, so later pause and destroy
                            // calls act on this ad.
                            nativeAd = ad;

                            // Set the ad asset views.
                            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                            adView.setBodyView(adView.findViewById(R.id.ad_body));
                            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                            adView.setPriceView(adView.findViewById(R.id.ad_price));
                            adView.setStoreView(adView.findViewById(R.id.ad_store));
                            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

                            adView.setMediaView(adView.findViewById(R.id.ad_media));

                            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

                            ((TextView) adView.getBodyView()).setText(ad.getBody());

                            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

                            // A missing icon uses GONE so it frees its space, while the optional
                            // text fields below use INVISIBLE and keep theirs.
                            if (ad.getIcon() == null) {
                                adView.getIconView().setVisibility(View.GONE);
                            } else {
                                ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                                adView.getIconView().setVisibility(View.VISIBLE);
                            }

                            if (ad.getPrice() == null) {
                                adView.getPriceView().setVisibility(View.INVISIBLE);
                            } else {
                                adView.getPriceView().setVisibility(View.VISIBLE);
                                ((TextView) adView.getPriceView()).setText(ad.getPrice());
                            }

                            if (ad.getStore() == null) {
                                adView.getStoreView().setVisibility(View.INVISIBLE);
                            } else {
                                adView.getStoreView().setVisibility(View.VISIBLE);
                                ((TextView) adView.getStoreView()).setText(ad.getStore());
                            }

                            if (ad.getStarRating() == null) {
                                adView.getStarRatingView().setVisibility(View.INVISIBLE);
                            } else {
                                ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
                                adView.getStarRatingView().setVisibility(View.VISIBLE);
                            }

                            if (ad.getAdvertiser() == null) {
                                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                            } else {
                                ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                                adView.getAdvertiserView().setVisibility(View.VISIBLE);
                            }

                            // These fixed settings run after the null checks above and win over
                            // them. Body, store and price always end GONE, and the star rating and
                            // advertiser always end VISIBLE, even when the ad gave no value for
                            // them.
                            adView.getBodyView().setVisibility(View.GONE);
                            adView.getStarRatingView().setVisibility(View.VISIBLE);
                            adView.getAdvertiserView().setVisibility(View.VISIBLE);
                            adView.getStoreView().setVisibility(View.GONE);
                            adView.getPriceView().setVisibility(View.GONE);

                            adView.setNativeAd(ad);

                            // Clearing first keeps at most one ad view in the frame when several
                            // resumes each load an ad.
                            frameLayout.removeAllViews();
                            // Place the AdView into the parent.
                            frameLayout.addView(adView);

                        }
                    });

                    // Video assets in the native ad start muted.
                    VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                    videoOptionsBuilder.startMuted = true;
                    VideoOptions videoOptions = videoOptionsBuilder.build();

                    NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                    adOptionsBuilder.videoOptions = videoOptions;

                    builder.withNativeAdOptions(adOptionsBuilder.build());

                    // The failure handler only calls super, so a failed load leaves the frame
                    // showing whatever it held before.
                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                        }
                    }).build();

                    // The "npa" extra with value "1" is attached only when
                    // SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request is built.
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    if (AdFlags.get("SHOW_NON_PERSONALIZE_ADS")) {
                        bannerAdRequest = new AdRequest.AdRequestBuilder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    } else bannerAdRequest = new AdRequest.AdRequestBuilder().build();
                    adLoader.loadAd(bannerAdRequest);
                } else {
                    hideAdLayout();
                }
            } else {
                hideAdLayout();
            }
        } else {
            hideAdLayout();
        }
    }

    /**
     * Looks up both views on every call; adLayout is assigned only here. Calling this more than
     * once just sets GONE again.
     */
    final void hideAdLayout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
        adsImage = findViewById(R.id.img_ads);
        adsImage.setVisibility(View.GONE);
    }

    /**
     * Destroys the native ad if a load ever succeeded; nativeAd stays null otherwise.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            nativeAd.destroy();
        }
    }

    /**
     * Destroys the current native ad each time the screen leaves the foreground; onResume loads a
     * new one if ads are still allowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (nativeAd != null) {
            Log.e("Pause :", "Native Ad paused...");
            nativeAd.destroy();
        }
    }

    /**
     * Shows the MyExitView exit ad only when ads are allowed, the network is connected and the
     * install is flagged GOOGLE_PLAY_STORE_USER_ONLY. Every other case uses
     * EuConsentHelper.showExitDialog. The REMOVE_ADS value passed to showExitView is always false,
     * because that branch is reached only when the flag is false.
     */
    @Override
    public void onBackPressed() {
        if (!AdFlags.get("REMOVE_ADS")) {
            if (EuConsentHelper.checkNetworkConnected(this)) {
                if (AdFlags.get("GOOGLE_PLAY_STORE_USER_ONLY")) {
                    MyExitView.showExitView(AdFlags.get("REMOVE_ADS"), AdFlags.get("EEA_USER"), AdFlags.get("ADS_CONSENT_SET"), AdFlags.get("SHOW_NON_PERSONALIZE_ADS"), EUGeneralHelper.nativeAdUnitId);
                } else {
                    EuConsentHelper.showExitDialog(StartActivity.this, instance);
                }
            } else {
                EuConsentHelper.showExitDialog(StartActivity.this, instance);
            }
        } else {
            EuConsentHelper.showExitDialog(StartActivity.this, instance);
        }
    }
}
