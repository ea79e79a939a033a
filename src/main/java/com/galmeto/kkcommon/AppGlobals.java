package com.galmeto.kkcommon;

/**
 * Values that the list screens keep for the room they open: where the room was entered from and
 * the user whose room was opened last (0 before any).
 */
public final class AppGlobals {

    /** Where the last room was entered from: 6 a fans list, 7 a follow list. */
    public static int roomEnterSource;

    public static long lastRoomUserId;

    private AppGlobals() {
    }
}
