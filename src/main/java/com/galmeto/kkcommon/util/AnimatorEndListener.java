package com.galmeto.kkcommon.util;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener for the end of an animation; the other callbacks do nothing.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
