package com.galmeto.kkcommon.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * View animations built in one call; durations in ms.
 */
public class AnimUtil {

    public static AlphaAnimation alpha(int duration, float from, float to) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(duration);
        return a;
    }

    /** A scale about the view's centre. */
    public static ScaleAnimation scale(int duration, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation a = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(duration);
        return a;
    }

    public static TranslateAnimation translate(int duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation a = new TranslateAnimation(fromX, toX, fromY, toY);
        a.setDuration(duration);
        return a;
    }

    /** A rotation to and fro between the two angles about the given pivot (fractions of the view). */
    public static android.view.animation.RotateAnimation createShake(int duration, int fromDegrees, int toDegrees, float pivotX, float pivotY) {
        android.view.animation.RotateAnimation a = new android.view.animation.RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        a.setDuration(duration);
        a.setInterpolator(new CycleInterpolator(2));
        return a;
    }
}
