package com.galmeto.kkcommon.util.floatanim;

/**
 * The shape of a float animation: maps its fraction (0 to 1) to the share of the way done.
 */
public abstract class FloatAnimCurve {
    public abstract float interpolate(float fraction);
}
