/*
 * Plain public-field holder for a title, path, Uri and start and end long values.
 */
package app.consent;

import android.net.Uri;

public final class MediaItem {

    public String title;
    public String path;
    public Uri uri;
    public long startMillis;
    public long endMillis;
}
