/*
 * Paints a PK room background: a vertical four-stop gradient on the left half, a diagonal
 * three-stop gradient on the right half, and an icon bitmap centred horizontally with its top at
 * three fifths of the height. prepareDrawing builds the paints, rectangles and bitmap once, and
 * onMeasure calls it the first time it sees a non-zero size. onDraw skips any part that has not
 * been built yet.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * room pk bg
 */
@NBSInstrumented
public class RoomPKBgView extends View {

    Paint topBgPaint;
    Paint sideBgPaint;
    private Paint bitmapPaint;
    Rect srcRect, dstRect;
    Bitmap bgBitmap;

    /**
     * Field initializers run after the View constructor, so getContext() already returns the
     * constructor's context here.
     */
    int colorTop = ContextCompat.getColor(getContext(), R.color.kk_0f0a40);
    int colorUpper = ContextCompat.getColor(getContext(), R.color.kk_0f0a40);
    int colorMiddle = ContextCompat.getColor(getContext(), R.color.kk_05052e);
    int colorLower = ContextCompat.getColor(getContext(), R.color.kk_090421);
    int colorSideStart = ContextCompat.getColor(getContext(), R.color.kk_31144f);
    int colorSideMiddle = ContextCompat.getColor(getContext(), R.color.kk_2c184b);
    int colorSideEnd = ContextCompat.getColor(getContext(), R.color.kk_190a2c);

    public RoomPKBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomPKBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void prepareDrawing() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        //left half bg
        topBgPaint = new Paint();
        // Stops sit at 0, 0.6, 0.9 and 1 of the height; the first two colors are equal, so the top
        // 60% is flat.
        LinearGradient topGradient = new LinearGradient(0, 0, 0, height, new int[]{
                colorTop,
                colorUpper,
                colorMiddle,
                colorLower
        }, new float[]{0F, 0.6F, 0.9F, 1F}, Shader.TileMode.CLAMP);
        topBgPaint.setShader(topGradient);

        //right half bg
        sideBgPaint = new Paint();
        // The coordinates are in view space, not relative to the right half, and with CLAMP any
        // point projecting past the line's end takes colorSideEnd.
        LinearGradient sideGradient = new LinearGradient(0, 0, width / 2, height, new int[]{
                colorSideStart,
                colorSideMiddle,
                colorSideEnd
        }, new float[]{0F, 0.4F, 1F}, Shader.TileMode.CLAMP);
        sideBgPaint.setShader(sideGradient);
        //middle icon
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int bitmapWidth = AppUtil.dpToPx(116);
        int bitmapHeight = AppUtil.dpToPx(106);
        // srcRect takes the 116 by 106 dp area from the bitmap's top-left corner.
        srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        // Example: a width of 1000 and a 300 px wide icon give left 350 and right 650; the top is
        // height * 3 / 5 in integer arithmetic.
        dstRect = new Rect(width / 2 - bitmapWidth / 2, height * 3 / 5,
                width / 2 + bitmapWidth / 2, (height * 3 / 5 + bitmapHeight));
        bgBitmap = NBSBitmapFactoryInstrumentation.decodeResource(this.getResources(), R.drawable.kk_room_pk_bg_icon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (topBgPaint != null && sideBgPaint != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Reads the measured size at draw time, so the two halves split at width / 2 of the
            // current measurement.
            canvas.drawRect(0, 0, width / 2, height, topBgPaint);
            canvas.drawRect(width / 2, 0, width, height, sideBgPaint);
        }

        if (bgBitmap != null && srcRect != null && dstRect != null) {
            canvas.drawBitmap(bgBitmap, srcRect, dstRect, bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Preparation reads the measured width and height that super.onMeasure has just set. It
        // runs only while both paints are null, so later size changes do not rebuild the gradients
        // or rectangles.
        if (width > 0 && height > 0 && topBgPaint == null && sideBgPaint == null) {
            prepareDrawing();
        }
    }
}
