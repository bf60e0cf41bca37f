// Stand-in for the runtime-permission helper's request (not served by any registry): what to ask and whom to tell.
package app.consent;

public class jej {
    /** Permissions to ask for. */
    public String[] b;
    /** Told once all are granted. */
    public jek a_4;
}
