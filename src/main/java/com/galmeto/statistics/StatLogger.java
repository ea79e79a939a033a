package com.galmeto.statistics;

import com.galmeto.kkcommon.util.Logger;

/**
 * Log lines of the statistics flow: written to the app's log through Logger.
 */
public final class StatLogger {

    private StatLogger() {
    }

    public static void log(String tag, String message) {
        Logger.logDebug(tag, message);
    }
}
