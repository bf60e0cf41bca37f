// Stand-in for the ads SDK's load error (not served by any registry): a code and a message.
package app.consent;

public class blt {
    public final int a;
    public final String b;

    public blt(int code, String message) {
        a = code;
        b = message;
    }
}
