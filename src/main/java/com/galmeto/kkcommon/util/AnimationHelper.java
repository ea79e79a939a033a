/*
 * Delegates to AnimationUtil, so its results match that class's exactly, fill-after included; a
 * change there changes these as well.
 */
package com.galmeto.kkcommon.util;

import android.view.animation.TranslateAnimation;

/**
 * View animations built in one call.
 */
public class AnimationHelper {

    public static TranslateAnimation createTranslateAnimation(int duration, float fromX, float toX, float fromY, float toY) {
        return AnimationUtil.createTranslateAnimation(duration, fromX, toX, fromY, toY);
    }
}
