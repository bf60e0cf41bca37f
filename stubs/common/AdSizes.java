// Stand-in for the ads SDK's banner size (not served by any registry): no banner is served, so it holds nothing.
package common;

import android.content.Context;

public class AdSizes {

    private AdSizes() {
    }

    /** Adaptive banner size for the given width in dp. */
    public static AdSizes getAdSize(Context context, int widthDp) {
        return new AdSizes();
    }
}
