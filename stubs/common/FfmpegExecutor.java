// Stand-in for the ffmpeg library's executor (not served by any registry): runs the system's
// ffmpeg program on a background thread and reports output, progress and the exit code.
package common;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegExecutor {
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static long nextId = 1;
    // Running executions (process is null until started) and those cancelled; guarded by RUNNING.
    private static final Map<Long, Process> RUNNING = new HashMap<>();
    private static final Set<Long> CANCELLED = new HashSet<>();

    /** Runs "ffmpeg -nostdin arguments" and posts callback.onComplete(exit code) to the main thread. */
    public static long execute(String[] arguments, ExecuteCallback callback) {
        final long id;
        synchronized (RUNNING) {
            id = nextId++;
            RUNNING.put(id, null);
        }
        new Thread(() -> {
            int returnCode = run(id, arguments);
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(returnCode));
        }, "ffmpeg-" + id).start();
        return id;
    }

    /** Stops every running execution. */
    public static void cancel() {
        synchronized (RUNNING) {
            for (long id : new ArrayList<>(RUNNING.keySet())) {
                cancel(id);
            }
        }
    }

    /** Stops one execution; it completes with 255. */
    public static void cancel(long id) {
        synchronized (RUNNING) {
            if (RUNNING.containsKey(id)) {
                CANCELLED.add(id);
                Process process = RUNNING.get(id);
                if (process != null) {
                    // Killed and waited for, so the caller can delete the partial output at once.
                    process.destroyForcibly();
                    try {
                        process.waitFor();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }

    private static int run(long id, String[] arguments) {
        StringBuilder output = new StringBuilder();
        int returnCode;
        try {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
            command.addAll(Arrays.asList(arguments));
            // Runs ffmpeg as a separate program found on the path, whereas the library runs its
            // bundled ffmpeg inside the app's own process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            synchronized (RUNNING) {
                RUNNING.put(id, process);
                if (CANCELLED.contains(id)) {
                    process.destroyForcibly();
                }
            }
            // ffmpeg ends progress lines with '\r', other lines with '\n'
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                for (int i = 0; i < count; i++) {
                    if (buffer[i] == '\r' || buffer[i] == '\n') {
                        onLine(id, line.toString(), output);
                        line.setLength(0);
                    } else {
                        line.append(buffer[i]);
                    }
                }
            }
            onLine(id, line.toString(), output);
            returnCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e).append('\n');
            returnCode = 1;
        }
        Config.lastOutput = output.toString();
        synchronized (RUNNING) {
            RUNNING.remove(id);
            return CANCELLED.remove(id) ? 255 : returnCode;
        }
    }

    private static void onLine(long id, String line, StringBuilder output) {
        if (line.isEmpty()) {
            return;
        }
        output.append(line).append('\n');
        LogCallback logCallback = Config.logCallback;
        if (logCallback != null) {
            logCallback.onLog(new LogMessage(id, line));
        }
        Matcher frame = FRAME.matcher(line);
        Matcher time = TIME.matcher(line);
        boolean hasFrame = frame.find(), hasTime = time.find();
        if (!hasFrame && !hasTime) {
            return;
        }
        // Fields a line lacks keep their last value.
        Statistics statistics = new Statistics();
        Statistics last = Config.lastStatistics;
        if (last != null) {
            statistics.frameNumber = last.frameNumber;
            statistics.timeMs = last.timeMs;
        }
        // Only the frame number and time are set from ffmpeg's text, whereas the library's
        // statistics also report size, bitrate, speed, fps and quality.
        if (hasFrame) {
            statistics.frameNumber = Integer.parseInt(frame.group(1));
        }
        if (hasTime) {
            statistics.timeMs = (int) Math.round(((Integer.parseInt(time.group(1)) * 60
                    + Integer.parseInt(time.group(2))) * 60 + Double.parseDouble(time.group(3))) * 1000);
        }
        Config.lastStatistics = statistics;
        StatisticsCallback statisticsCallback = Config.statisticsCallback;
        if (statisticsCallback != null) {
            statisticsCallback.onStatistics(statistics);
        }
    }
}
