package com.galmeto.kkcommon.util.image;

import android.content.Context;

/**
 * A list picture loader of a fixed picture size (see BaseImageLoader).
 */
public class ImageLoader extends BaseImageLoader {

    public ImageLoader(Context context, int width, int height) {
        super(context, width, height);
    }

    /** A square picture size. */
    public ImageLoader(Context context, int size) {
        super(context, size, size);
    }
}
