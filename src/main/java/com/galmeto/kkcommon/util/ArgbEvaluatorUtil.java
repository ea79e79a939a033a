package com.galmeto.kkcommon.util;

import android.animation.ArgbEvaluator;

/**
 * One shared ArgbEvaluator, for colours between two colours.
 */
public class ArgbEvaluatorUtil {
    private static final ArgbEvaluator instance = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return instance;
    }
}
