package com.galmeto.kkcommon.util.floatanim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Float animations: a view rising along a curve while it drifts sideways.
 */
public class FloatAnimFactory {

    /**
     * Animates a value from {@code from} to {@code to}: the view rises by the curve's max offset,
     * shaped by the curve, and drifts sideways by the value times the curve's min offset (the sign
     * of the value gives the side); the curve hears each value. Not started.
     */
    public static ValueAnimator create(View view, float from, float to, FloatAnimCurve curve) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            float share = curve.interpolate(a.getAnimatedFraction());
            view.setTranslationY(-share * curve.getMaxOffset());
            view.setTranslationX(value * curve.getMinOffset());
            curve.onUpdate(value);
        });
        return animator;
    }
}
