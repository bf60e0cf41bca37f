// Stand-in for the billing library's purchase-flow params (not served by any registry).
package app.consent;

public class abu {
    final aby details;

    private abu(aby details) {
        this.details = details;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private aby details;

        public a a(aby details) {
            this.details = details;
            return this;
        }

        public abu a() {
            return new abu(details);
        }
    }
}
