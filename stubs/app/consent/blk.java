// Stand-in for the ads SDK's ad listener (not served by any registry): no-op callbacks that callers override.
package app.consent;

public abstract class blk {

    /** Ad loaded. */
    public void a() {
    }

    /** Ad failed to load. */
    public void a(blt error) {
    }

    /** Ad opened. */
    public void b() {
    }

    /** Ad closed. */
    public void c() {
    }
}
