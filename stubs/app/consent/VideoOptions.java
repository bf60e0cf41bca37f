// Stand-in for the ads SDK's video options (not served by any registry).
package app.consent;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {
        public boolean startMuted;

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
