// Stand-in for the ads SDK's load error (not served by any registry): a code and a message.
package app.consent;

public class LoadAdError {
    public final int code;
    public final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
