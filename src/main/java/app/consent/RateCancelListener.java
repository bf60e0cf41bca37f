/*
 * Click listener that only dismisses the dialog it was built with; nothing is opened or recorded.
 */
package app.consent;

import android.app.Dialog;
import android.view.View;

final class RateCancelListener implements View.OnClickListener {

    final Dialog dialog;

    RateCancelListener(Dialog activityDialog) {
        dialog = activityDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
