package com.galmeto.kkcommon.room;

/**
 * The room as the views inside it see it: the controller that a room fragment makes for its room.
 * {@link RoomController} is one.
 */
public interface RoomContext {
}
