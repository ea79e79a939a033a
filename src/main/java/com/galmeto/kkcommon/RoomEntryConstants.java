/*
 * Two public static strings that tag the source of a room entry.
 */
package com.galmeto.kkcommon;

public class RoomEntryConstants {
    public static String autoInRoomSource = "auto_in_room";
    public static String launcherInRoomSource = "launcher_in_room";
}
