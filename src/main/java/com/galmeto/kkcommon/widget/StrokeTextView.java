/*
 * Draws the text twice on each frame, first as an outline in the stroke colour and then as a fill
 * in the fill colour on top of it, so the glyphs look outlined; setColors changes both colours and
 * redraws.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with an outline: drawn first as a stroke in the stroke colour, then filled over it.
 */
public class StrokeTextView extends AppCompatTextView {
    private int fillColor = 0xFFFFFFFF;
    private int strokeColor = 0xFF000000;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int fillColor, int strokeColor) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width scales with screen density at 3dp, so it is 6 px at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        // The fill pass must come second so that it covers the inner half of the stroke, which is
        // centred on the glyph edges.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(fillColor);
        super.onDraw(canvas);
    }
}
