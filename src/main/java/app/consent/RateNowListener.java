/*
 * Click listener that opens its URL string with ACTION_VIEW through the given context, then
 * dismisses the given dialog.
 */
package app.consent;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateNowListener implements View.OnClickListener {

    final String url;
    final Context context;
    final Dialog dialog;

    RateNowListener(String storeUrl, Context activityContext, Dialog activityDialog) {
        url = storeUrl;
        context = activityContext;
        dialog = activityDialog;
    }

    @Override
    public final void onClick(View view) {
        // Only ActivityNotFoundException is caught, so when no app can open the link the dialog is
        // still dismissed; any other exception skips the dismissal.
        try {
            Uri uri = Uri.parse(url);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(playStoreIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
