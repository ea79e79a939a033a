package com.galmeto.meshow.room.overlay;

/**
 * Room player control plus a close callback.
 */
public interface ViewCallback extends RoomPlayerControl {
    public void onClose();
}
