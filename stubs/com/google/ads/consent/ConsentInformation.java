// Stand-in for the consent SDK's consent information (not served by any registry): the status is
// kept in SharedPreferences and there is no location server, so the location is always unknown.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers at once with the stored status (UNKNOWN until set). */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // publisherIds is ignored and failure is never reported, whereas the SDK asks its server
        // and can fail.
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }

    /** Whether the request location is in the EEA or unknown: always unknown here. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
