/*
 * Declares one constructor taking a room's id, name, cover, sex, state and count.
 */
package com.galmeto.kkcommon.struct;

public class RoomSpec {
    public RoomSpec(long roomId, String roomName, String cover, int sex, int state, int count) {}
}
