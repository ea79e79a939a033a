/*
 * Draws a filled, anti-aliased triangle that fills the drawable's bounds. Its tip sits at the
 * centre of the side named by gravity, and its base runs along the opposite side.
 */
package com.galmeto.bangim.base.util.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * A solid triangle that fills its bounds and points to one side (Gravity.TOP, BOTTOM, LEFT or
 * RIGHT), as under a small pop-up menu.
 */
public class ArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gravity;
    private final Path path = new Path();

    public ArrowDrawable(int color, int gravity) {
        this.gravity = gravity;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The path is rebuilt only here, so draw simply fills the path already made; bounds of
     * (0,0,20,10) with TOP give the points (0,10), (10,0) and (20,10).
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Without the reset, the triangle from the previous bounds would stay in the path.
        path.reset();
        switch (gravity) {
            case Gravity.TOP:
                path.moveTo(bounds.left, bounds.bottom);
                path.lineTo(bounds.centerX(), bounds.top);
                path.lineTo(bounds.right, bounds.bottom);
                break;
            case Gravity.LEFT:
                path.moveTo(bounds.right, bounds.top);
                path.lineTo(bounds.left, bounds.centerY());
                path.lineTo(bounds.right, bounds.bottom);
                break;
            case Gravity.RIGHT:
                path.moveTo(bounds.left, bounds.top);
                path.lineTo(bounds.right, bounds.centerY());
                path.lineTo(bounds.left, bounds.bottom);
                break;
            // BOTTOM and any other gravity value put the tip at the bottom centre.
            default:
                path.moveTo(bounds.left, bounds.top);
                path.lineTo(bounds.centerX(), bounds.bottom);
                path.lineTo(bounds.right, bounds.top);
                break;
        }
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the triangle stay transparent, so the drawable can never be opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
