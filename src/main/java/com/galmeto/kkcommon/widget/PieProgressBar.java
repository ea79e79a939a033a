/*
 * Draws a faint full ring and, over it, a yellow arc that starts at the top and sweeps progress /
 * maxProgress of 360 degrees. Both setters clamp their input and invalidate, so the next frame
 * shows the new value.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as its progress goes from 0 to its maximum.
 */
public class PieProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long maxProgress = 100;
    private long progress;

    public PieProgressBar(Context context) {
        this(context, null);
    }

    public PieProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFFFFD630);
        // Two density-independent pixels turned into real pixels; at density 3 the stroke is 6 px.
        setStrokeWidth((int) (2 * context.getResources().getDisplayMetrics().density));
    }

    public void setStrokeWidth(int width) {
        ringPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setMaxProgress(long maxProgress) {
        // Kept at 1 or more so the division in onDraw can never be by zero.
        this.maxProgress = Math.max(1, maxProgress);
        invalidate();
    }

    public void setProgress(long progress) {
        // Clamped into 0..maxProgress; with a maximum of 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2;
        // The ring uses a square of the shorter side, inset by half the stroke so the stroke is
        // not cut off; a 100x80 view with a 6 px stroke gets an oval from 3 to 77.
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Angle 0 is three o'clock, so -90 starts at the top; progress 25 of 100 sweeps 90
        // degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, progressPaint);
    }
}
