/*
 * Makes a win card visible when its animator starts and, when that animator ends, asks the owning
 * popup to play the next card, so the cards play one after another.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.animation.Animator;
import android.view.View;

import com.galmeto.kkcommon.util.SimpleAnimatorListener;

class LuckyShovelCardAnimListener extends SimpleAnimatorListener {
    final LuckyShovelWinPop winPop;
    final LuckyShovelWinCard card;

    LuckyShovelCardAnimListener(LuckyShovelWinPop winPop, LuckyShovelWinCard card) {
        this.winPop = winPop;
        this.card = card;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        card.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        winPop.playCardAndBangAnim();
    }
}
