// Stand-in for the ffmpeg library's statistics callback (not served by any registry).
package common;

public interface StatisticsCallback {
    void onStatistics(Statistics statistics);
}
