/*
 * Each level method tags its line with one letter (D, I, W or E) and hands it to write, which
 * drops it unless both the shared configuration and the writer thread exist. Both are set only by
 * an accepted upload, and isRunning reports whether one has happened. A later upload swaps in its
 * configuration for lines logged after it, while the thread stays the same. The file is opened,
 * appended to and closed for every line, and any failure while writing is swallowed.
 */
package com.galmeto.kkcommon.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the app's log lines to a daily file (directory/prefix_yyyyMMdd.log) once upload has
 * started it with a configuration; until then the lines are dropped. Writing runs on one
 * background thread, in the order the lines came.
 */
public class LogFileManager {

    /** Where the log files go and whether they are written at all. */
    public static class LogUploadConfig {
        /**
         * Unless this is true, upload ignores the whole configuration.
         */
        private boolean enabled;
        private String directory;
        /**
         * Starts the file name: with this default, each file is "log_" followed by the day's
         * yyyyMMdd digits.
         */
        private String prefix = "log";

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }
    }

    /**
     * Volatile so that write can read it without the lock that upload holds; it is null until an
     * upload is accepted.
     */
    private static volatile LogUploadConfig config;
    /**
     * Made on the first accepted upload and reused afterwards, so lines keep one queue and one
     * order.
     */
    private static ExecutorService writer;

    public static synchronized boolean isRunning() {
        return config != null;
    }

    public static synchronized void upload(LogUploadConfig newConfig) {
        // A null, disabled or directory-less configuration leaves any earlier one in force.
        if (newConfig == null || !newConfig.enabled || TextUtils.isEmpty(newConfig.directory)) {
            return;
        }
        config = newConfig;
        if (writer == null) {
            writer = Executors.newSingleThreadExecutor();
        }
    }

    public static void writeDebug(String tag, String msg) {
        write("D", tag, msg);
    }

    public static void writeInfo(String tag, String msg) {
        write("I", tag, msg);
    }

    public static void writeWarning(String tag, String msg) {
        write("W", tag, msg);
    }

    public static void writeError(String tag, String msg) {
        write("E", tag, msg);
    }

    private static void write(String level, String tag, String msg) {
        // Copied once into locals, so the queued task uses the configuration in force at the call,
        // even if upload replaces it first.
        final LogUploadConfig c = config;
        final ExecutorService w = writer;
        if (c == null || w == null) {
            return;
        }
        // Taken on the caller's thread, so the stamp is when the line was logged, not when it was
        // written.
        final long now = System.currentTimeMillis();
        w.execute(() -> {
            File dir = new File(c.directory);
            // When the folder can't be made, the line is dropped.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The day comes from the line's own time, so a line logged just before midnight goes
            // to that day's file even if it is written later.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(now));
            // The true flag appends, so earlier lines of the same day stay in the file.
            try (Writer out = new FileWriter(new File(dir, c.prefix + "_" + day + ".log"), true)) {
                out.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (Exception ignored) {
            }
        });
    }
}
