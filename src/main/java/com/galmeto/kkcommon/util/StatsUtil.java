package com.galmeto.kkcommon.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Room statistics: events go to EventReporter; named timers measure how long a step of entering
 * a room takes (begin/end, startTimer/stopTimer) and log the cost.
 */
public class StatsUtil {
    private static final String TAG = "StatsUtil";
    private static final Map<String, Long> timers = new HashMap<>();

    public static void report(Context context, String page, String action) {
        EventReporter.report(context, page, action);
    }

    public static void reportEvent(String page, String action) {
        EventReporter.reportEvent(page, action);
    }

    public static void reportWithParam(String page, String action, String key, String value) {
        EventReporter.reportWithParam(page, action, key, value);
    }

    public static void reportWithMap(String page, String action, Map<String, ?> params) {
        EventReporter.reportWithMap(page, action, params);
    }

    public static void reportWithId(Context context, String page, String action, long id, String extra, String position) {
        EventReporter.reportWithId(context, page, action, id, extra, position);
    }

    public static synchronized void begin(String name) {
        timers.put(name, System.currentTimeMillis());
    }

    /** Logs the time since begin(name); nothing when the timer was not begun. */
    public static synchronized void end(String name) {
        Long start = timers.remove(name);
        if (start != null) {
            Logger.logDebug(TAG, name + " cost " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static void startTimer(String name) {
        begin(name);
    }

    public static void stopTimer(String name) {
        end(name);
    }

    public static void logEvent(String name) {
        end(name);
    }
}
