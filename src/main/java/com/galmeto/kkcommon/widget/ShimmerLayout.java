/*
 * Starting runs a linear animator from 0 to 1 over 1500 ms, repeating forever, whose updates store
 * progress and invalidate. While it runs, dispatchDraw draws the children into an offscreen layer
 * and paints a white gradient band across it. The band slides with progress. Stopping or detaching
 * cancels and drops the animator, so later draws are plain. startShimmer and startPlay only call
 * startShimmerAnimation.
 */
package com.galmeto.kkcommon.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A layout that sweeps a band of light across its children, again and again, once started.
 */
public class ShimmerLayout extends FrameLayout {
    private static final long DURATION = 1500;

    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // SRC_ATOP paints only where the children already drew, keeping their alpha, so the light
        // never shows on empty areas.
        shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /** Starts the sweep; a running sweep goes on. */
    public void startShimmerAnimation() {
        // A running animator is kept, so repeated calls never stack animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops the sweep, if one runs. */
    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Invalidating makes the next frame draw without the band.
        invalidate();
    }

    public void startShimmer() {
        startShimmerAnimation();
    }

    public void startPlay() {
        startShimmerAnimation();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator == null || !animator.isRunning() || getWidth() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The offscreen layer lets SRC_ATOP work against the children alone, not against whatever
        // lies behind this layout.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        float band = getWidth() / 3f;
        // The band is a third of the width and travels from fully off the left to fully off the
        // right; at width 300 it starts at -100 for progress 0, at 100 for 0.5 and at 300 for 1.
        float start = -band + (getWidth() + band) * progress;
        // The gradient fades from clear to a partly opaque white and back to clear, and CLAMP
        // leaves the area outside the band clear.
        shimmerPaint.setShader(new LinearGradient(start, 0, start + band, 0,
                new int[]{0x00FFFFFF, 0x80FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), shimmerPaint);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the animator from invalidating a view that is no longer shown.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
