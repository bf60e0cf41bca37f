// Stand-in for the ads SDK's ad request (not served by any registry): nothing is served, so it carries nothing.
package app.consent;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class AdRequestBuilder {

        public AdRequestBuilder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
