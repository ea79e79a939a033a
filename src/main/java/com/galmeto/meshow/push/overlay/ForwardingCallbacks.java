/*
 * Passes each PresenterCallbacks call unchanged to the wrapped instance, so subclasses only add or
 * override what they need; the delegate is fixed at construction.
 */
package com.galmeto.meshow.push.overlay;

public abstract class ForwardingCallbacks implements PresenterCallbacks {

    private final PresenterCallbacks delegate;

    public ForwardingCallbacks(PresenterCallbacks callbacks) {
        delegate = callbacks;
    }

    @Override
    public void onShare() {
        delegate.onShare();
    }

    @Override
    public void onExit() {
        delegate.onExit();
    }

    @Override
    public void onAudience() {
        delegate.onAudience();
    }
}
