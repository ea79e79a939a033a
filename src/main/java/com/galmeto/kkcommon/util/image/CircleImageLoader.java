/*
 * Loads list pictures at the loader's fixed size, cut to a circle.
 */
package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;

/**
 * Loads list pictures cut to a circle (avatars).
 */
public class CircleImageLoader extends ImageLoader {

    public CircleImageLoader(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * Called by loadImage after size, placeholder and error pictures are set, so circleCrop is the
     * last step of the request.
     */
    @Override
    protected RequestBuilder<Drawable> shape(RequestBuilder<Drawable> request) {
        return request.circleCrop();
    }
}
