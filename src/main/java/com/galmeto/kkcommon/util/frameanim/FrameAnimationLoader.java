/*
 * Decodes an image off the main thread and wraps it in a FrameAnimation bound to the given view.
 * The animation is started if the options ask for it, then handed to the callback. Starting is
 * what puts the drawable into the view.
 */
package com.galmeto.kkcommon.util.frameanim;

import android.widget.ImageView;

import com.galmeto.kkcommon.util.apng.AnimatedPngDrawable;
import com.galmeto.kkcommon.util.apng.ApngLoader;
import com.galmeto.kkcommon.util.frameanim.callback.LoadCallback;

/**
 * Loads a frame animation into an image view and hands it to the callback.
 */
public class FrameAnimationLoader {
    private static final FrameAnimationLoader instance = new FrameAnimationLoader();

    public static class Options extends ApngLoader.PlayConfig {
        public Options(int loops, boolean autoPlay, boolean autoRecycle) {
            super(loops, autoPlay, autoRecycle);
        }
    }

    public static FrameAnimationLoader getInstance() {
        return instance;
    }

    public void load(String uri, ImageView view, Options options, LoadCallback callback) {
        AnimatedPngDrawable.decode(view.getContext(), uri, bitmap -> {
            // When the image can't be read, nothing is shown and the callback is not called.
            if (bitmap == null) {
                return;
            }
            FrameAnimation animation = new FrameAnimation(view, new AnimatedPngDrawable(view.getResources(), bitmap, options.loops));
            if (options.autoPlay) {
                // FrameAnimation.start sets the drawable into the view, so without autoPlay the
                // view keeps what it showed until the caller starts it.
                animation.start();
            }
            if (callback != null) {
                callback.onLoaded(animation);
            }
        });
    }
}
