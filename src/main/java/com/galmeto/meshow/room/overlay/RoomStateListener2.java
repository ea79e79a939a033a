package com.galmeto.meshow.room.overlay;

/**
 * Show, hide and destroy callbacks; ForwardingRoomStateListener forwards each one to a delegate.
 */
public interface RoomStateListener2 {
    void onShow();

    void onHide();

    void onDestroy();
}
