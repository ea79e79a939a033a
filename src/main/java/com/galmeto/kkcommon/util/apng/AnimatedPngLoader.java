/*
 * Decodes an image off the main thread, then on the main thread wraps it in a LoadedResource, sets
 * it into the view, starts it if asked, and tells the callback. On failure the view keeps what it
 * showed.
 */
package com.galmeto.kkcommon.util.apng;

import android.widget.ImageView;

import com.galmeto.kkcommon.util.LoadCallback;
import com.galmeto.kkcommon.util.loader.LoadedResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loads an animated PNG into an image view, with the display options of the image loader, and
 * tells the callback of the loaded resource.
 */
public class AnimatedPngLoader {
    private static final AnimatedPngLoader instance = new AnimatedPngLoader();

    public static class PlayConfig extends ApngLoader.PlayConfig {
        public PlayConfig(int loops, boolean autoPlay, boolean autoRecycle) {
            super(loops, autoPlay, autoRecycle);
        }
    }

    public static AnimatedPngLoader getInstance() {
        return instance;
    }

    public void display(String uri, ImageView view, DisplayImageOptions options, PlayConfig config, LoadCallback callback) {
        // decode delivers on the main thread, so setting the view's drawable here is allowed.
        AnimatedPngDrawable.decode(view.getContext(), uri, bitmap -> {
            if (bitmap == null) {
                if (callback != null) {
                    // A failure reports null, not the address, to onFailed.
                    callback.onFailed(null);
                }
                return;
            }
            // config must not be null: its loops and autoPlay are read on success.
            LoadedResource resource = new LoadedResource(view.getResources(), bitmap, config.loops, uri);
            // Set into the view before start is called, so a started resource is already shown.
            view.setImageDrawable(resource);
            if (config.autoPlay) {
                resource.start();
            }
            if (callback != null) {
                callback.onSuccess(resource);
            }
        });
    }
}
