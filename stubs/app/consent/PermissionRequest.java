// Stand-in for the runtime-permission helper's request (not served by any registry): what to ask and whom to tell.
package app.consent;

public class PermissionRequest {
    public String[] permissions;
    /** Told once all are granted. */
    public PermissionListener listener;
}
