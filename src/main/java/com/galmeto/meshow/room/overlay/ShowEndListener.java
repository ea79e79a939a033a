/*
 * Ends the combo animation when the panel's own animation finishes, then re-enables clicks on the
 * combo view and calls the callback's show; clicks stay off while the animation runs, and a null
 * view or callback is skipped.
 */
package com.galmeto.meshow.room.overlay;

import android.view.animation.Animation;

class ShowEndListener implements Animation.AnimationListener {
    final GiftComboPanel panel;

    ShowEndListener(GiftComboPanel.ComboHandler comboHandler, GiftComboPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.panel.stopComboAnimation();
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
