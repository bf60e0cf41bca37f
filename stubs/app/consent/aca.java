// Stand-in for the billing library's product-details listener (not served by any registry).
package app.consent;

import java.util.List;

public interface aca {
    void a(List<aby> details);
}
