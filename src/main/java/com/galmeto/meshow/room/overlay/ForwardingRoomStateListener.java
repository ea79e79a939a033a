/*
 * Passes onShow, onHide and onDestroy on to the wrapped listener; subclasses override just the
 * callbacks they need to change.
 */
package com.galmeto.meshow.room.overlay;

public abstract class ForwardingRoomStateListener implements RoomStateListener2 {
    RoomStateListener2 delegate;

    public ForwardingRoomStateListener(RoomStateListener2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onShow() {
        this.delegate.onShow();
    }

    @Override
    public void onHide() {
        this.delegate.onHide();
    }

    @Override
    public void onDestroy() {
        this.delegate.onDestroy();
    }
}
