// Stand-in for the runtime-permission helper (not served by any registry): asks Android for the
// permissions through its own RequestActivity and tells the listener only if all are granted.
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {
    private static final String EXTRA_PERMISSIONS = "permissions";
    /** Listener of the request RequestActivity is handling. */
    private static PermissionListener pending;

    public static PermissionRequest with(Context context) {
        return new Request(context);
    }

    public static class Request extends PermissionRequest {
        private final Context context;

        private Request(Context context) {
            this.context = context;
        }

        /** Asks for the permissions; tells the listener at once if all are already granted. */
        public void check() {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    pending = listener;
                    context.startActivity(new Intent(context, RequestActivity.class).putExtra(EXTRA_PERMISSIONS, permissions));
                    return;
                }
            }
            listener.onPermissionGranted();
        }
    }

    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PermissionListener listener = pending;
            pending = null;
            if (allGranted && listener != null) {
                listener.onPermissionGranted();
            }
            finish();
        }
    }
}
