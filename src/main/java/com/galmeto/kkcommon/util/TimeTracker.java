/*
 * Static named stopwatches kept in one shared map, which log the elapsed milliseconds at debug
 * level.
 */
package com.galmeto.kkcommon.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named timers: start(name), then end(name) logs the time between.
 */
public class TimeTracker {
    private static final String TAG = "TimeTracker";
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void start(String name) {
        starts.put(name, System.currentTimeMillis());
    }

    public static synchronized void end(String name) {
        // remove pairs each start with one end; an unstarted or repeated end logs nothing, and
        // starting again replaces the time.
        Long start = starts.remove(name);
        if (start != null) {
            Logger.logDebug(TAG, name + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
