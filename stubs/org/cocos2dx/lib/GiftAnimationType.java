package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x gift renderer's animation kinds (an engine, not rebuilt here).
 */
public enum GiftAnimationType {
    UNKNOWN,
    SWF,
    SEQUENCE,
    GIF,
    THREE_DIMENSION,
    SVGA,
    MP4
}
