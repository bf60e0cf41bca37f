// Stand-in for the ads SDK's native ad options (not served by any registry).
package app.consent;

public class bmh {

    private bmh() {
    }

    public static class a {
        /** Video options. */
        public bma e;

        public bmh a() {
            return new bmh();
        }
    }
}
