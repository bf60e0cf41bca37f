// Stand-in for the ads SDK's ad listener (not served by any registry): no-op callbacks that callers override.
package app.consent;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
