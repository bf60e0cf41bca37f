// Stand-in for the ads SDK's native ad loader (not served by any registry): never serves an ad and
// reports "No fill" to its listener.
package app.consent;

import android.content.Context;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** Loads a native ad: none is served, so the listener gets a failure. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
        }
    }

    public static class Builder {
        private AdListener listener;

        /**
         * Context and ad unit ID are ignored here, unlike the SDK builder, which needs both to
         * request ads.
         */
        public Builder(Context context, String adUnitId) {
        }

        /** Loaded-ad listener; never called, no ad is served. */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
