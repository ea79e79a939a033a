/*
 * Listens for the end of an animation and then asks the host panel's callback, when one is set, to
 * reset; start and repeat events do nothing.
 */
package com.galmeto.meshow.room.overlay;

import android.view.animation.Animation;

class PopAnimationListener implements Animation.AnimationListener {
    final GiftComboPanel host;
    PopAnimationListener(GiftComboPanel host) {
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (host.callback != null) {
            host.callback.reset();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) { }
}
