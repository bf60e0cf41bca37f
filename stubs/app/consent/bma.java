// Stand-in for the ads SDK's video options (not served by any registry).
package app.consent;

public class bma {

    private bma() {
    }

    public static class a {
        /** Start muted. */
        public boolean a;

        public bma a() {
            return new bma();
        }
    }
}
