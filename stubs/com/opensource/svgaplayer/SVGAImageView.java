package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGA player's view. It shows the SVGADrawable it is given (which draws
 * nothing: the renderer is not in this build) and keeps the playback state: startAnimation plays
 * the set number of loops at once, telling the callback of each repeat and of the end (0 loops
 * play on until stopAnimation); stopAnimation ends the play.
 */
public class SVGAImageView extends ImageView {

    public enum FillMode {
        Backward, Forward
    }

    private int loops;
    private boolean clearsAfterStop = true;
    private FillMode fillMode = FillMode.Forward;
    private SVGACallback callback;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        animating = true;
        post(() -> {
            if (loops <= 0) {
                return;
            }
            for (int i = 1; i < loops && animating; i++) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }
            if (animating) {
                stopAnimation();
            }
        });
    }

    public void pauseAnimation() {
        animating = false;
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        boolean was = animating;
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
        if (was && callback != null) {
            callback.onFinished();
        }
    }

    public void clearAnimation() {
        super.clearAnimation();
        stopAnimation(true);
    }
}
