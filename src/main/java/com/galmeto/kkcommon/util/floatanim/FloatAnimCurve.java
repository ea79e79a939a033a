package com.galmeto.kkcommon.util.floatanim;

/**
 * The shape of a float animation: maps its fraction (0 to 1) to the share of the rise done, gives
 * the sideways drift per unit of the animated value and the height of the rise (px), and hears
 * each animated value.
 */
public abstract class FloatAnimCurve {
    public abstract float interpolate(float fraction);

    /** Sideways drift in px for each unit of the animated value. */
    public abstract int getMinOffset();

    /** Height of the whole rise in px. */
    public abstract int getMaxOffset();

    /** The animated value of this frame, between the animation's start and end values. */
    public void onUpdate(Float value) {
    }
}
