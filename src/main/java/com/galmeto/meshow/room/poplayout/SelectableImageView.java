/*
 * An image view that can draw a solid stroked frame over itself to mark it as selected.
 * setGiftSelected stores the flag and asks for a redraw, and onDraw paints the frame after the
 * image so the frame sits on top of it.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;

public class SelectableImageView extends ImageView {

    private boolean selected;
    private static final int selectedColor = Color.parseColor("#B8DE44");
    /**
     * The base is three density-independent pixels cast to whole pixels, and the paint uses twice
     * that; at density 3 the stroke is 18 px.
     */
    private static final int strokeWidthBase = (int) (3 * AppEnvironment.screenDensity);
    private Paint paint = new Paint();

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(selectedColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthBase * 2);
    }

    public SelectableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(selectedColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthBase * 2);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            // The frame is drawn around the canvas clip bounds, not around the image content, so
            // it outlines the whole drawable area.
            canvas.drawRect(canvas.getClipBounds(), paint);
        }
    }

    void setGiftSelected(boolean newState) {
        Logger.logInfo("SelectableImageView",
                "this = " + this + " ,setGiftSelected:" + newState + "::mSelected=" + selected);
        // Repeating the current state does not trigger a redraw, though the call is still logged.
        if (selected != newState) {
            selected = newState;
            invalidate();
        }
    }
}
