package com.galmeto.kkcommon.anim;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that ignores every event, so a listener overrides only the ones
 * it needs.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
