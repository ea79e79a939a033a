package com.galmeto.kkcommon.util.frameanim;

import android.widget.ImageView;

import com.galmeto.kkcommon.util.apng.AnimatedPngDrawable;

/**
 * A frame animation shown in an image view; start and stop play it.
 */
public class FrameAnimation {
    private final ImageView view;
    private final AnimatedPngDrawable drawable;

    public FrameAnimation(ImageView view, AnimatedPngDrawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    public void start() {
        view.setImageDrawable(drawable);
        drawable.start();
    }

    public void stop() {
        drawable.stop();
    }
}
