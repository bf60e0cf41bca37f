// Stand-in for the billing library's product details (not served by any registry).
package app.consent;

public class aby {
    private final String productId;

    aby(String productId) {
        this.productId = productId;
    }

    /** Product id. */
    public String a() {
        return productId;
    }
}
