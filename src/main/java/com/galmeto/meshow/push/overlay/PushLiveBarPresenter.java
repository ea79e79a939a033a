/*
 * Top bar bound with the base button wiring to plain PresenterCallbacks.
 */
package com.galmeto.meshow.push.overlay;

import android.view.View;

public class PushLiveBarPresenter extends PushBarPresenter<PresenterCallbacks> {
    public PushLiveBarPresenter(View view, PresenterCallbacks callbacks) {
        super(view, callbacks);
    }
}
