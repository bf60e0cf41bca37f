// Stand-in for the ads SDK's video controller (not served by any registry): there is never a video.
package app.consent;

public class blz {

    public void a(a callbacks) {
    }

    public abstract static class a {

        /** Video ended. */
        public void c() {
        }
    }
}
