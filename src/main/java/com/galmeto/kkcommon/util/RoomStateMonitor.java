package com.galmeto.kkcommon.util;

/**
 * Times a room from its creation to its end, and logs how long it was open.
 */
public class RoomStateMonitor {
    private static final String TAG = "RoomStateMonitor";
    private static long startTime;

    public static synchronized void start() {
        startTime = System.currentTimeMillis();
    }

    public static synchronized void stop() {
        if (startTime > 0) {
            Logger.logDebug(TAG, "room open " + (System.currentTimeMillis() - startTime) + " ms");
            startTime = 0;
        }
    }
}
