/*
 * Draws a rounded-rectangle outline over the view's full measured size, stroked 4dp wide with a
 * five-stop diagonal gradient. The colours are resolved once per instance, and the gradient shader
 * is rebuilt on every draw from the current size, so the frame follows any resize. It has only the
 * two constructors that take an AttributeSet.
 */
package com.galmeto.meshow.main.profile.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.AppUtil;

public class MomentFrameView extends View {
    private Paint paint;

    /**
     * Must hold exactly as many entries as gradientPositions, or LinearGradient throws an
     * IllegalArgumentException.
     */
    private int[] gradientColors = {
            AppUtil.getColor(R.color.kk_FFC317),
            AppUtil.getColor(com.galmeto.future.R.color.kk_FF6EE9),
            AppUtil.getColor(com.galmeto.future.R.color.kk_AE16FF),
            AppUtil.getColor(com.galmeto.future.R.color.kk_9FCFFF),
            AppUtil.getColor(com.galmeto.future.R.color.kk_00FFF2),
    };

    /**
     * Fractions along the top-left to bottom-right diagonal where each colour sits, in increasing
     * order from 0 to 1.
     */
    private float[] gradientPositions = {0f, 0.17f, 0.49f, 0.87f, 1f};

    public MomentFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtil.dpToPx(4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient runs from (0, 0) to (width, height). CLAMP repeats the edge colours beyond
        // those points, and the corner radius is 15dp on both axes.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rectF, AppUtil.dpToPx(15), AppUtil.dpToPx(15), paint);
    }

}
