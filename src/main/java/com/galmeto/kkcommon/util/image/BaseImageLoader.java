package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.galmeto.kkcommon.util.cache.ImageCacheManager;

import android.graphics.drawable.Drawable;

/**
 * Loads pictures of a list into image views, sized to the list's image size, with a picture shown
 * while loading and one when loading fails. Subclasses shape the picture (circle, crop).
 */
public class BaseImageLoader {
    protected final Context context;
    protected final int width;
    protected final int height;
    protected int loadingImage;
    protected int defaultImage;
    protected boolean animationEnabled = true;

    public BaseImageLoader(Context context, int width, int height) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.width = width;
        this.height = height;
    }

    public void setLoadingImage(int resId) {
        this.loadingImage = resId;
    }

    /** Shown while loading and when loading fails. */
    public void setDefaultImage(int resId) {
        this.defaultImage = resId;
    }

    public void setPlaceholder(int resId) {
        setDefaultImage(resId);
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    public ImageCacheManager getImageCache() {
        return ImageCacheManager.getInstance(context);
    }

    public void loadImage(String url, ImageView view) {
        loadImage(url, defaultImage, view);
    }

    public void loadImage(String url, int placeholder, ImageView view) {
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        int loading = loadingImage != 0 ? loadingImage : placeholder;
        if (loading != 0) {
            request = request.placeholder(loading);
        }
        if (placeholder != 0) {
            request = request.error(placeholder);
        }
        if (!animationEnabled) {
            request = request.dontAnimate();
        }
        shape(request).into(view);
    }

    /** The shape of the picture; as it is here. */
    protected RequestBuilder<Drawable> shape(RequestBuilder<Drawable> request) {
        return request;
    }
}
