/*
 * A plain data holder with public fields filled in by the reader; nothing in this class checks
 * them.
 */
package common;

/**
 * One audio file of the device, as SongsListActivity reads it from MediaStore.
 */
public class SongItem {

    public long id;
    public String title;
    /** Milliseconds. */
    public int duration;
    public String path;
}
