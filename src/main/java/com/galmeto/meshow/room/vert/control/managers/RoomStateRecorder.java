package com.galmeto.meshow.room.vert.control.managers;

/**
 * The state of a vertical room, made with the room's views.
 */
public class RoomStateRecorder {
}
