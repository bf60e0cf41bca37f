// Stand-in for the exit-ad library (not served by any registry): instead of an exit screen with an
// ad, it just finishes the remembered screen.
package rb.exit.nativelibrary;

import android.app.Activity;

public class MyExitView {
    private static Activity screen;

    /** Remembers the screen to close on Back. */
    public static void init(Activity activity) {
        screen = activity;
    }

    /** Called on Back: finishes the remembered screen. */
    public static void showExitView(boolean removeAds, boolean eeaUser, boolean consentSet, boolean nonPersonalizedAds, String adUnitId) {
        if (screen != null) {
            screen.finish();
        }
    }
}
