/*
 * Draws a wheel of equal pie sectors in the largest circle that fits the view, centred, with the
 * sector colours cycling through a fixed palette of four. setSectorCount changes how many sectors
 * there are and redraws. onDraw recomputes the circle from the current size on every draw, so the
 * wheel follows layout changes.
 */
package com.galmeto.kkcommon.widget.wheelpan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel of equal sectors in turning colours, drawn around its centre; it turns as its rotation
 * changes.
 */
public class WheelSurfView extends View {
    private static final int[] COLORS = {0xFFFF7A9C, 0xFFFFC94D, 0xFF7AD0FF, 0xFFA58BFF};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int sectorCount = 6;

    public WheelSurfView(Context context) {
        super(context);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSectorCount(int sectorCount) {
        // Clamped to at least 1 so onDraw never divides 360 by zero or a negative count; 0 or -3
        // both give a single sector that fills the circle.
        this.sectorCount = Math.max(1, sectorCount);
        invalidate();
    }

    public int getSectorCount() {
        return sectorCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The side of the largest centred square; for a 300x200 view that is 200, so the oval
        // spans x 50 to 250 and y 0 to 200.
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        // With 6 sectors each spans 60 degrees; starting at -90 puts sector 0 at the top, and
        // sector 4 reuses sector 0's colour because of i mod 4.
        float sweep = 360f / sectorCount;
        for (int i = 0; i < sectorCount; i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
        }
    }
}
