// Stand-in for the billing library's connection listener (not served by any registry).
package app.consent;

public interface abt {
    /** Called once the client is connected. */
    void a();
}
