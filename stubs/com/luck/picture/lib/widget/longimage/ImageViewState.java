package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

/**
 * Stand-in for the long image view's scale, centre and orientation.
 */
public class ImageViewState {
    private final float scale;
    private final PointF center;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns the very point passed in, unlike the library, which builds a new PointF on each
     * call.
     */
    public PointF getCenter() {
        return center;
    }

    public int getOrientation() {
        return orientation;
    }
}
