// Stand-in for the ffmpeg library's log message (not served by any registry): one output line of a run.
package common;

public class LogMessage {
    public final long executionId;
    public final String text;

    public LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }
}
