// Stand-in for the billing library's product query params (not served by any registry).
package app.consent;

import java.util.List;

public class abz {
    final List<String> productIds;

    private abz(List<String> productIds) {
        this.productIds = productIds;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        /** Product type, e.g. "inapp". */
        public String a;
        private List<String> productIds;

        public a a(List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        public abz a() {
            return new abz(productIds);
        }
    }
}
