/*
 * Blocks clicks on the panel's combo view while an animation plays, then re-enables them and calls
 * the callback's reset at the end, skipping a null view or callback.
 */
package com.galmeto.meshow.room.overlay;

import android.view.animation.Animation;

class HideEndListener implements Animation.AnimationListener {
    final RoomGiftPopup panel;

    HideEndListener(RoomGiftPopup panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (panel.comboView != null) {
            panel.comboView.setClickable(true);
        }
        if (panel.callback != null) {
            panel.callback.reset();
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
