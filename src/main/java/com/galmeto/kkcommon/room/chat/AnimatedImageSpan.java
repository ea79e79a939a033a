package com.galmeto.kkcommon.room.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * An image span whose drawable animates: each new frame redraws the view that shows the text.
 */
public class AnimatedImageSpan extends CenteredImageSpan implements Drawable.Callback {

    private WeakReference<View> hostView = new WeakReference<>(null);

    public AnimatedImageSpan(Drawable drawable) {
        super(drawable);
        drawable.setCallback(this);
    }

    /** The view that redraws on each frame; null stops the redraws. */
    public void setHostView(View view) {
        hostView = new WeakReference<>(view);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        View view = hostView.get();
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        View view = hostView.get();
        if (view != null) {
            view.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        View view = hostView.get();
        if (view != null) {
            view.removeCallbacks(what);
        }
    }
}
