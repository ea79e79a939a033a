/*
 * Draws a faint full ring and, over it, a round-capped arc from the top sweeping progress / max of
 * 360 degrees. The setters for progress and max are synchronized and use postInvalidate, so they
 * can be called off the UI thread while the redraw runs on it. setCricleProgressColor changes only
 * the arc's colour.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as its progress goes from 0 to its max (100).
 */
public class RoundProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Three density-independent pixels in real pixels, shared by both paints.
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps extend each end of the arc by half the stroke width, past the exact angle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF3399);
    }

    public synchronized void setProgress(int progress) {
        // Clamped into 0..max; with max 100, 120 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setMax(int max) {
        // Kept at 1 or more so the sweep in onDraw never divides by zero.
        this.max = Math.max(1, max);
        postInvalidate();
    }

    /** The colour of the filled part of the ring. */
    public void setCricleProgressColor(int color) {
        progressPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke within a square of the shorter side, so the stroke
        // stays inside the view.
        float half = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starting at -90 puts the start at the top; progress 50 of 100 sweeps 180 degrees, ending
        // at the bottom.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
