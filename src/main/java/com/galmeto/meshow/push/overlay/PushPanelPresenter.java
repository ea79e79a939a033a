/*
 * Forwarding callbacks plus an updateContent hook that the top bar's room-info button calls.
 */
package com.galmeto.meshow.push.overlay;

public abstract class PushPanelPresenter extends ForwardingCallbacks {

    public PushPanelPresenter(PresenterCallbacks callbacks) {
        super(callbacks);
    }
    abstract protected void updateContent();

}
