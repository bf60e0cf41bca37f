// Stand-in for the ffmpeg library's statistics (not served by any registry): progress of a run.
package common;

public class Statistics {
    public int frameNumber;
    /** Encoded time so far, in milliseconds. */
    public int timeMs;
}
