// Stand-in for the runtime-permission helper's listener (not served by any registry).
package app.consent;

public interface PermissionListener {
    /** Called once all permissions are granted. */
    void onPermissionGranted();
}
