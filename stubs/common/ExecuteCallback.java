// Stand-in for the ffmpeg library's completion callback (not served by any registry).
package common;

public interface ExecuteCallback {
    /** Called on the main thread; 0 success, 255 cancelled, anything else a failure. */
    void onComplete(int returnCode);
}
