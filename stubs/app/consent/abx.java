// Stand-in for the billing library's purchases-updated listener (not served by any registry).
package app.consent;

import java.util.List;

public interface abx {
    void a(abv billingResult, List<abw> purchases);
}
