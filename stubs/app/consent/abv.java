// Stand-in for the billing library's result (not served by any registry): a response code and a debug message.
package app.consent;

public class abv {
    /** Response code: 0 OK, 1 user cancelled, 7 item already owned, other codes errors. */
    public int a;
    /** Debug message. */
    public String b;

    public abv(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
