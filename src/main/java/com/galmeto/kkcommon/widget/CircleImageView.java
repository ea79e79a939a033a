/*
 * Draws the image cut to the largest circle that fits the view's centre, inside a border ring,
 * with an optional filled circle behind it. The setters only change the paints and fields and call
 * invalidate, and onDraw reads them on the next frame.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image cut to a circle, with an optional border and an optional
 * filled background behind the image.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Stroke paint for the ring, white by default. setBorderWidth keeps its stroke width equal to
     * borderWidth.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int borderWidth;
    private boolean drawBackground;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CENTER_CROP scales the image to fill the whole bounds, so the circle cut out of it has
        // no empty bands.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor(@ColorInt int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    /** Whether a circle in the background colour is drawn under the image. */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    public void setCircleBackgroundColor(@ColorInt int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side: a 100x60 view gives cx 50, cy 30 and radius 30.
        float radius = Math.min(cx, cy);
        // A view that has not been laid out yet has zero size, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        if (drawBackground) {
            canvas.drawCircle(cx, cy, radius, backgroundPaint);
        }
        // The clip must cover only the image, so the canvas is restored before the ring is drawn.
        int save = canvas.save();
        // The path is reused on every frame, so it is cleared first; otherwise the circles would
        // pile up.
        clipPath.reset();
        // The image stops where the ring begins: radius 30 with border 4 gives an image circle of
        // radius 26.
        clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            // A stroke is centred on its path, so the ring sits at radius minus half the width:
            // radius 30 with border 4 draws at 28 and covers 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
