package com.luck.picture.lib.tools;

/**
 * Stand-in for the picture selector's media helpers.
 */
public final class MediaUtils {

    /** A picture more than three times as tall as it is wide. */
    public static boolean isLongImg(int width, int height) {
        return width > 0 && height > width * 3;
    }
}
