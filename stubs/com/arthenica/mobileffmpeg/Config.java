// Stand-in for the ffmpeg library's config (not served by any registry): callbacks and the last
// run's statistics and output, shared with common.FfmpegExecutor.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import common.LogCallback;
import common.Statistics;
import common.StatisticsCallback;

public class Config {
    public static volatile LogCallback logCallback;
    public static volatile StatisticsCallback statisticsCallback;
    public static volatile Statistics lastStatistics;
    public static volatile String lastOutput = "";

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** Clears the last statistics. */
    public static void resetStatistics() {
        lastStatistics = null;
    }

    /** Writes the last run's output to the log. */
    public static void printLastCommandOutput() {
        Log.d("mobile-ffmpeg", lastOutput);
    }
}
