package com.galmeto.kkcommon.room.frame;

import android.graphics.Bitmap;

/**
 * basic image frame warp
 */
public class BitmapFrame {

    // image content
    public Bitmap bitmap;

    public int index; // frame index

    /**
     * Precondition: bitmap must be set, because its toString is called directly.
     */
    @Override
    public String toString() {
        return "[" + bitmap.toString() + "," + index
                + "]";
    }
}
