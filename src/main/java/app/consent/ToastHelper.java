/*
 * Builds a short toast whose custom view is a plain TextView, so the text, font, white colour,
 * padding and background are all set here rather than by the system style. Any kind other than 2
 * or 3 gets the info colour, and a null font leaves the TextView's default.
 */
package app.consent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts whose colour tells the kind apart: 1 info (blue), 2 warning (orange), 3 error (red).
 */
public final class ToastHelper {

    /** The toast text's font; null keeps the default. */
    public static Typeface toastFont;

    public static Toast makeToast(Context context, String message, Typeface font, int kind) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTypeface(font);
        view.setTextColor(Color.WHITE);
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(kind == 3 ? 0xFFC62828 : kind == 2 ? 0xFFEF6C00 : 0xFF1565C0);
        toast.setView(view);
        return toast;
    }
}
