/*
 * Locks the panel's combo view against clicks while an animation runs, then unlocks it and calls
 * the panel callback's show once the animation ends; each step skips a null view or callback.
 */
package com.galmeto.meshow.room.overlay;

import android.view.animation.Animation;

class ClickableEndListener implements Animation.AnimationListener {
    final RoomGiftPopup panel;

    ClickableEndListener(RoomGiftPopup panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (panel.comboView != null) {
            panel.comboView.setClickable(true);
        }
        if (panel.callback != null) {
            panel.callback.show();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (panel.comboView != null) {
            panel.comboView.setClickable(false);
        }
    }
}
