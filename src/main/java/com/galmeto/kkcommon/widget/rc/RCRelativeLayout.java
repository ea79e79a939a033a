/*
 * Clips a RelativeLayout to a rounded rectangle of the set radius. Before each pass the path is
 * rebuilt from the current size. dispatchDraw clips the children when the radius is positive and
 * then strokes the outline over them. draw clips the whole pass, background included, only when
 * clipBackground is on and the radius is positive.
 */
package com.galmeto.kkcommon.widget.rc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout with rounded corners: its children (and its background, where asked) are cut
 * to the rounded shape, and an outline may be drawn round it.
 */
public class RCRelativeLayout extends RelativeLayout {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean clipBackground;
    private int strokeColor;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        // Without this, a ViewGroup can skip draw() and go straight to dispatchDraw, which would
        // bypass the background clip.
        setWillNotDraw(false);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /** Whether the background is cut to the rounded shape too. */
    public void setClipBackground(boolean clipBackground) {
        this.clipBackground = clipBackground;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    private void updatePath() {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // With radius 0 the path is a plain rectangle, which is used only for the outline.
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipBackground || radius <= 0) {
            super.draw(canvas);
            return;
        }
        updatePath();
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        updatePath();
        int save = canvas.save();
        if (radius > 0) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        // The outline is drawn after the restore, so it sits unclipped on top of the children; a
        // colour of 0 means no outline, and the stroke is one density unit wide.
        if (strokeColor != 0) {
            canvas.drawPath(clipPath, strokePaint);
        }
    }
}
