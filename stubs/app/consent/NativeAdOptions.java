// Stand-in for the ads SDK's native ad options (not served by any registry).
package app.consent;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public VideoOptions videoOptions;

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
