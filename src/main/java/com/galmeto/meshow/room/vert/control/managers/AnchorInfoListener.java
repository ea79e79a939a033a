package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.RoomStateListener;

/**
 * Taps on the actor's info of a vertical room: rank, a user, the mic seats, gifts, close; and the actor's state.
 * It is the room's state listener that the top overlay (RoomTopOverlay) and the popup manager take.
 */
public interface AnchorInfoListener extends RoomStateListener {
    void onRankClick();

    void onUserClick(long userId);

    void onStateChanged(int state);

    void onMultiMicClick();

    void onGiftClick();

    void onClose();
}
