// Stand-in for the billing library's acknowledge params (not served by any registry).
package app.consent;

public class abp {
    final String token;

    private abp(String token) {
        this.token = token;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        /** Purchase token. */
        public String a;

        public abp a() {
            return new abp(a);
        }
    }
}
