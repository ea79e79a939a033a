package com.luck.picture.lib.widget.longimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the long image view's image source.
 */
public final class ImageSource {
    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A null bitmap is kept in this stub, unlike the library, which throws a NullPointerException.
     */
    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
