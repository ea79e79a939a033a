/*
 * Holds one process-wide value in a single shared instance; the setter overwrites it, and the
 * getter returns null until something is set.
 */
package com.galmeto.kkcommon.util;

/**
 * Where the room shown now was entered from.
 */
public class EnterFromTracker {
    private static final EnterFromTracker instance = new EnterFromTracker();
    private String enterFrom;

    public static EnterFromTracker getInstance() {
        return instance;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    public String getEnterFrom() {
        return enterFrom;
    }
}
