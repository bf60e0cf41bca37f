// Stand-in for the ads SDK's native ad loader (not served by any registry): never serves an ad and
// reports "No fill" to its listener.
package app.consent;

import android.content.Context;

public class bll {
    private final blk listener;

    private bll(blk listener) {
        this.listener = listener;
    }

    /** Loads a native ad: none is served, so the listener gets a failure. */
    public void a(AdRequest request) {
        if (listener != null) {
            listener.a(new blt(3, "No fill"));
        }
    }

    public static class a {
        private blk listener;

        public a(Context context, String adUnitId) {
        }

        /** Loaded-ad listener; never called, no ad is served. */
        public a a(bmn.a adListener) {
            return this;
        }

        public a a(bmh options) {
            return this;
        }

        public a a(blk listener) {
            this.listener = listener;
            return this;
        }

        public bll a() {
            return new bll(listener);
        }
    }
}
