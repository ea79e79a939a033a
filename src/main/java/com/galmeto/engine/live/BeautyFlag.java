package com.galmeto.engine.live;

/**
 * Which beauty library the engine renders the camera picture with.
 */
public class BeautyFlag {
    public static final int KK_ENGINE = 0;
    public static final int SENSEME_ENGINE = 1;
}
