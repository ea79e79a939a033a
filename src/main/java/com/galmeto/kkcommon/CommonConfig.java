package com.galmeto.kkcommon;

/**
 * The room being entered from a push notification and how: 1 watching a live show, 2 otherwise.
 */
public class CommonConfig {
    public static long currentRoomId;
    public static int enterRoomType;
}
