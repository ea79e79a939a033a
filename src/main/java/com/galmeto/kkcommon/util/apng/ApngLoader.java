package com.galmeto.kkcommon.util.apng;

import android.widget.ImageView;

import com.galmeto.kkcommon.util.apng.listener.ApngLoadListener;

/**
 * Loads an animated PNG into an image view and plays it as its configuration says.
 */
public class ApngLoader {
    private static final ApngLoader instance = new ApngLoader();

    /** How to play: how many loops, whether to start at once, whether to free the image at the end. */
    public static class PlayConfig {
        public final int loops;
        public final boolean autoPlay;
        public final boolean autoRecycle;

        public PlayConfig(int loops, boolean autoPlay, boolean autoRecycle) {
            this.loops = loops;
            this.autoPlay = autoPlay;
            this.autoRecycle = autoRecycle;
        }
    }

    public static ApngLoader getInstance() {
        return instance;
    }

    public void display(String uri, ImageView view, PlayConfig config, ApngLoadListener listener) {
        AnimatedPngDrawable.decode(view.getContext(), uri, bitmap -> {
            if (bitmap == null) {
                if (listener != null) {
                    listener.onFailed(uri);
                }
                return;
            }
            ApngDrawable drawable = new ApngDrawable(view.getResources(), bitmap, config.loops);
            view.setImageDrawable(drawable);
            if (config.autoPlay) {
                drawable.start();
            }
            if (listener != null) {
                listener.onLoaded(drawable);
            }
        });
    }
}
