package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.RoomTimeListener;

/**
 * The wheel pan of the room: its gift, a user in it. The wheel pan presenter takes it as its
 * RoomTimeListener, for the board's price and recharge.
 */
public interface WheelPanListener extends RoomTimeListener {
    void onGiftClick();

    void onUserClick(long userId);
}
