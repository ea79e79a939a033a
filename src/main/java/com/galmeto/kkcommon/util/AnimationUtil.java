package com.galmeto.kkcommon.util;

import android.view.animation.TranslateAnimation;

/**
 * View animations built in one call.
 */
public class AnimationUtil {

    /** A move from (fromX, fromY) to (toX, toY) in px over the given ms; it keeps its end place. */
    public static TranslateAnimation createTranslateAnimation(int duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }
}
