// Stand-in for the ads SDK's interstitial (not served by any registry): never loads, so never shows.
package app.consent;

import android.content.Context;

public class InterstitialAd {
    public final LoadedAd ad = new LoadedAd();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: none is served. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public static class LoadedAd {

        /** Never: no ad is served. */
        public boolean isLoaded() {
            return false;
        }

        /** Shows the ad: there is none. */
        public void show() {
        }
    }
}
