package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.RoomTimeListener;

/**
 * The wheel pan of the room: its gift, a user in it. The wheel pan presenter takes it as its
 * RoomTimeListener: onStart is the gift tap, onTick the tap on a user.
 */
public interface WheelPanListener extends RoomTimeListener {
    void onGiftClick();

    void onUserClick(long userId);

    @Override
    default void onStart() {
        onGiftClick();
    }

    @Override
    default void onTick(long userId) {
        onUserClick(userId);
    }
}
