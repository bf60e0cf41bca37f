// Stand-in for the billing library's acknowledge listener (not served by any registry).
package app.consent;

public interface abq {
    void a(abv result);
}
