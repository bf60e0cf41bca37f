// Stand-in for the ads SDK's banner view (not served by any registry): an empty view; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import app.consent.AdRequest;
import common.AdSizes;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSizes adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads a banner: serves nothing. */
    public void loadAd(AdRequest request) {
    }
}
