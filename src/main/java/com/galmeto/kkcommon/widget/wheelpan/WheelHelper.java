package com.galmeto.kkcommon.widget.wheelpan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

/**
 * Sets up a wheel with one sector a player and turns it slowly while the wheel is being set up.
 */
public class WheelHelper {
    private static final long TURN_DURATION = 8000;

    private ObjectAnimator animator;

    /** Gives the wheel count sectors and starts turning it. */
    public void init(WheelSurfView wheel, int count, Context context) {
        stop();
        if (wheel == null) {
            return;
        }
        wheel.setSectorCount(count);
        animator = ObjectAnimator.ofFloat(wheel, "rotation", 0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
