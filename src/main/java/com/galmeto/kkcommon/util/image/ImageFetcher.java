package com.galmeto.kkcommon.util.image;

import android.content.Context;

/**
 * Loads square list pictures of the given size.
 */
public class ImageFetcher extends ImageLoader {

    public ImageFetcher(Context context, int size) {
        super(context, size);
    }
}
