/*
 * Static logging facade in which every method drops a null message and writes only while
 * AppSettings.isStatisticsEnabled is set. Verbose messages go to android.util.Log and the other
 * levels go to LogFileManager. The short names such as d, w and error just delegate to the long
 * ones.
 */
package com.galmeto.kkcommon.util;

import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.cfg.AppSettings;

public class Logger {

    /**
     * The only level sent to Logcat rather than to the log file.
     */
    public static void logVerbose(String tag, String msg) {
        if (msg == null) return;
        if (AppSettings.isStatisticsEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (msg == null) return;
        if (AppSettings.isStatisticsEnabled)
            LogFileManager.writeWarning(tag, msg);
    }

    /**
     * The Throwable is not used; only msg is written, at warning level.
     */
    public static void logException(String tag, String msg, Throwable e) {
        if (msg == null) return;
        logWarning(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (msg == null) return;
        if (AppSettings.isStatisticsEnabled)
            LogFileManager.writeDebug(tag, msg);
    }

    /**
     * Also drops an empty string, which logDebug alone would write.
     */
    public static void logDebugIfNotEmpty(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        logDebug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (msg == null) return;
        if (AppSettings.isStatisticsEnabled)
            LogFileManager.writeInfo(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (msg == null) return;
        if (AppSettings.isStatisticsEnabled)
            LogFileManager.writeError(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void w(String tag, String msg) {
        logWarning(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarning(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        logVerbose(tag, msg);
    }
}
