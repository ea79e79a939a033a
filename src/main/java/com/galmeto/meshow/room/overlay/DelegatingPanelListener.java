/*
 * Base class that implements PkPropsController by passing each interface call to the wrapped
 * controller and returning its result, so subclasses override only the calls they need to change.
 * Subclasses must also implement onRoomIdChanged, which is declared here and not forwarded.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.meshow.room.GiftQueue;
import com.galmeto.meshow.room.gift.GiftQueueItem;

/**
 * Forwards all calls to a wrapped {@link PkPropsController}.
 */
public abstract class DelegatingPanelListener implements PkPropsController {
    /**
     * Package-private, so classes in this package can reach the wrapped controller directly; it is
     * set once and dereferenced on every call without a null check.
     */
    PkPropsController delegate;

    public DelegatingPanelListener(PkPropsController listener) {
        this.delegate = listener;
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public boolean isShowing() {
        return delegate.isShowing();
    }

    @Override
    public void show() {
        delegate.show();
    }

    /**
     * Abstract and not forwarded; each subclass decides how to react to a new room id.
     */
    public abstract void onRoomIdChanged(long roomId);

    @Override
    public boolean isRunning() {
        return delegate.isRunning();
    }

    @Override
    public void setMuted(boolean muted) {
        delegate.setMuted(muted);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public void setListener(GiftQueue.Listener listener) {
        delegate.setListener(listener);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void showRecharge() {
        delegate.showRecharge();
    }

    @Override
    public void showGiftPanel(boolean fullScreen) {
        delegate.showGiftPanel(fullScreen);
    }

    @Override
    public void onPanelHidden() {
        delegate.onPanelHidden();
    }

    @Override
    public void onInstantCombo() {
        delegate.onInstantCombo();
    }

    @Override
    public void onComboEnd(GiftQueueItem result) {
        delegate.onComboEnd(result);
    }
}
