// Stand-in for the ads SDK's unified native ad (not served by any registry): the assets callers read.
package app.consent;

import android.graphics.drawable.Drawable;

public abstract class bmn {

    /** Headline. */
    public abstract String a();

    /** Body. */
    public abstract String c();

    /** Icon, or null. */
    public abstract b d();

    /** Call to action. */
    public abstract String e();

    /** Advertiser. */
    public abstract String f();

    /** Star rating. */
    public abstract Double g();

    /** Store. */
    public abstract String h();

    /** Price. */
    public abstract String i();

    /** Video controller. */
    public abstract blz j();

    /** Destroys the ad. */
    public abstract void k();

    /** Loaded-ad listener. */
    public interface a {
        void a(bmn ad);
    }

    /** Icon. */
    public abstract static class b {
        public abstract Drawable a();
    }
}
