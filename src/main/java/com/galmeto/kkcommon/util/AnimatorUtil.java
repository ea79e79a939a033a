package com.galmeto.kkcommon.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Property animations built in one call.
 */
public class AnimatorUtil {

    /** Moves the view vertically from one offset to another over the given ms. */
    public static ObjectAnimator translationY(View view, int duration, int from, int to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(duration);
        return animator;
    }
}
