// Stand-in for the billing library's purchase (not served by any registry): one owned in-app product.
package app.consent;

import java.util.List;

public class abw {
    private final String productId;
    private final String token;
    private final boolean acknowledged;

    abw(String productId, String token, boolean acknowledged) {
        this.productId = productId;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    /** Product id. */
    public String a() {
        return productId;
    }

    /** Purchase token. */
    public String b() {
        return token;
    }

    /** Purchase state; only completed purchases are recorded, so always 1 (purchased). */
    public int c() {
        return 1;
    }

    /** Whether the purchase was acknowledged. */
    public boolean d() {
        return acknowledged;
    }

    /** Result of a purchases query. */
    public static class a {
        public List<abw> a;
    }
}
