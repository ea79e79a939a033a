package com.galmeto.meshow.room.vert.control.managers;

/**
 * The wheel pan of the room: its gift, a user in it.
 */
public interface WheelPanListener {
    void onGiftClick();

    void onUserClick(long userId);
}
