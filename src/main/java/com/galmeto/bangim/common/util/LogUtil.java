/*
 * Static wrappers that pass each tag and message unchanged to Logger. Several names share one
 * level: log, d, debug and logDebug write at debug level, i and info at info level, and e and
 * error at error level.
 */
package com.galmeto.bangim.common.util;

import com.galmeto.kkcommon.util.Logger;

/**
 * The IM module's log calls, each handed on to Logger at the same level.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }

    /**
     * This is the only wrapper at verbose level.
     */
    public static void logVerbose(String tag, String msg) {
        Logger.logVerbose(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.logWarning(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.logError(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.logError(tag, msg);
    }
}
