// Stand-in for the ads SDK's interstitial (not served by any registry): never loads, so never shows.
package app.consent;

import android.content.Context;

public class bls {
    public final a a = new a();

    public bls(Context context) {
    }

    public void a(String adUnitId) {
    }

    /** Loads an ad: none is served. */
    public void a(AdRequest request) {
    }

    public void a(blk listener) {
    }

    public static class a {

        /** Whether an ad is loaded: never. */
        public boolean a() {
            return false;
        }

        /** Shows the ad: there is none. */
        public void c() {
        }
    }
}
