/*
 * Makes real media files by running ffmpeg as an external process, and reads stream types back
 * with ffprobe. The tests therefore need both tools on the PATH. video() and tone() build input
 * and codec arguments, and run() prefixes them with fixed flags, creates the parent folder and
 * fails the test on a non-zero exit. waitUntil() lets tests wait for app work whose end is
 * observed on the Robolectric main looper.
 */
package com.talverel.dev.voicedubmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test media made with Debian's ffmpeg, and waiting for work that ends on the main thread. */
public final class TestMedia {

    /** A 3 s 320x240 video, with a 3 s tone as its sound when withAudio. */
    public static File video(File file, boolean withAudio) throws Exception {
        // lavfi's testsrc produces a generated test pattern, so no input file is needed; rate=30
        // gives 90 frames over 3 s.
        List<String> command = new ArrayList<>(Arrays.asList(
                "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=30"));
        if (withAudio) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac"));
        }
        // The output path goes last so that ffmpeg treats it as the output file.
        command.addAll(Arrays.asList("-c:v", "mpeg4", file.getPath()));
        return run(file, command);
    }

    /** An AAC tone of the given length in an MPEG-4 container, whatever the file's extension. */
    public static File tone(File file, int seconds) throws Exception {
        return run(file, Arrays.asList("-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds,
                "-c:a", "aac", "-f", "mp4", file.getPath()));
    }

    private static File run(File file, List<String> arguments) throws Exception {
        file.getParentFile().mkdirs();
        // -nostdin stops ffmpeg reading the test's input, -v error limits its log to errors, and
        // -y overwrites an existing file, so reused cache paths work.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(arguments);
        // inheritIO sends ffmpeg's error output to the test log, and any non-zero exit fails the
        // calling test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    /** The codec types of the file's streams, e.g. [video, audio]. */
    public static List<String> streams(File file) throws IOException, InterruptedException {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath()).start();
        // Output is read fully before waitFor, so a full pipe cannot stall ffprobe; its exit code
        // is not checked.
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        probe.waitFor();
        // An empty output yields an empty list rather than [""]; splitting on whitespace handles
        // line breaks.
        return out.isEmpty() ? new ArrayList<>() : Arrays.asList(out.split("\\s+"));
    }

    /** Runs the main looper until the condition holds, for up to a minute. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 6000 rounds of idle plus a 10 ms sleep gives at least 60 s of waiting. The sleep
        // lets work on other threads progress.
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle and check ensures a condition that became true during the last round is
        // not reported as a timeout.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
