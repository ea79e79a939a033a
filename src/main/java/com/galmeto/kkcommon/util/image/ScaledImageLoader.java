package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;

/**
 * Loads list pictures scaled and cropped to fill the picture size.
 */
public class ScaledImageLoader extends ImageLoader {

    public ScaledImageLoader(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected RequestBuilder<Drawable> shape(RequestBuilder<Drawable> request) {
        return request.centerCrop();
    }
}
