package com.galmeto.kkcommon.util.floatanim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Float animations: a view rising from one height to another along a curve.
 */
public class FloatAnimFactory {

    /** Moves the view's translationY from -from to -to, shaped by the curve; not started. */
    public static ValueAnimator create(View view, float from, float to, FloatAnimCurve curve) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            float share = curve != null ? curve.interpolate(f) : f;
            view.setTranslationY(-(from + (to - from) * share));
        });
        return animator;
    }
}
