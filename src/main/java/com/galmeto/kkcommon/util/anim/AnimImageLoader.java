/*
 * Decodes an image on a background thread and, back on the main thread, wraps it in an
 * AnimDrawable that may be started. The drawable is handed to the callback and is not put into the
 * view. The view only gives the context and resources.
 */
package com.galmeto.kkcommon.util.anim;

import android.widget.ImageView;

import com.galmeto.kkcommon.util.apng.AnimatedPngDrawable;
import com.galmeto.kkcommon.util.apng.ApngLoader;
import com.galmeto.kkcommon.util.anim.callback.SimpleLoadCallback;

/**
 * Loads an animated image (a chat picture, a sticker) and hands the drawable to the callback.
 */
public class AnimImageLoader {
    private static final AnimImageLoader instance = new AnimImageLoader();

    public static class Options extends ApngLoader.PlayConfig {
        public Options(int loops, boolean autoPlay, boolean autoRecycle) {
            super(loops, autoPlay, autoRecycle);
        }
    }

    public static AnimImageLoader getInstance() {
        return instance;
    }

    public void display(String uri, ImageView view, Options options, SimpleLoadCallback callback) {
        // The lambda runs on the main thread after decoding, so the callback is always called
        // there.
        AnimatedPngDrawable.decode(view.getContext(), uri, bitmap -> {
            if (bitmap == null) {
                if (callback != null) {
                    callback.onFailed(uri);
                }
                return;
            }
            // options must not be null; its loops value is only stored on the drawable.
            AnimDrawable drawable = new AnimDrawable(view.getResources(), bitmap, options.loops);
            // With autoPlay, the drawable is already running when the callback gets it.
            if (options.autoPlay) {
                drawable.start();
            }
            if (callback != null) {
                callback.onLoaded(drawable);
            }
        });
    }
}
