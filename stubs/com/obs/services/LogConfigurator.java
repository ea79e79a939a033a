package com.obs.services;

/**
 * Stand-in for the OBS client's log switch.
 */
public class LogConfigurator {
    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
