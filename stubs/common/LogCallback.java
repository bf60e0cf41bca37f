// Stand-in for the ffmpeg library's log callback (not served by any registry).
package common;

public interface LogCallback {
    void onLog(LogMessage message);
}
