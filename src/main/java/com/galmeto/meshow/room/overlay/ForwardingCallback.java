/*
 * Abstract base for wrappers around another RoomPanelCallback: the six methods here pass straight
 * through to the wrapped instance. A subclass overrides only the calls it needs to change and
 * inherits plain forwarding for the rest.
 */
package com.galmeto.meshow.room.overlay;

/**
 * Forwards the lifecycle and click calls to delegate unchecked, so delegate must be non-null.
 */
public abstract class ForwardingCallback implements RoomPanelCallback {

    /**
     * Package-private and not final, so code in the same package can replace the target after
     * construction.
     */
    RoomPanelCallback delegate;

    public ForwardingCallback(RoomPanelCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPrepare() {
        delegate.onPrepare();
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onStop() {
        delegate.onStop();
    }

    @Override
    public void onTitleClick() {
        delegate.onTitleClick();
    }

    @Override
    public void onAvatarClick() {
        delegate.onAvatarClick();
    }

    @Override
    public void onFollowClick() {
        delegate.onFollowClick();
    }
}
