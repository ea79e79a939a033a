/*
 * A RelativeLayout that draws up to five thin gradient strips: along the left, top, right and
 * bottom edges, and a vertical one at the horizontal centre. Each setter stores a colour array,
 * ignored unless it has two or more entries, with optional stop positions and posts a redraw;
 * clearColors drops them all. onDraw builds a new LinearGradient for each strip from the measured
 * size on every draw. The drawing happens in onDraw, so the strips lie beneath the child views.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

public class PKCoverLayout extends RelativeLayout {

    private static final String TAG = PKCoverLayout.class.getSimpleName();

    /**
     * 1.5dp converted once at class load; it is the thickness of the edge strips and the width of
     * the centre strip.
     */
    private static int stripWidth = AppUtil.dpToPx(1.5F);

    private int[] leftColors;
    private int[] topColors;
    private int[] rightColors;
    private int[] bottomColors;
    private int[] horiCenterColors;

    /**
     * Stop arrays are handed to LinearGradient unchanged: null spreads the colours evenly, and a
     * non-null array whose length differs from its colours makes LinearGradient throw
     * IllegalArgumentException.
     */
    private float[] leftColorPositions;
    private float[] topColorPositions;
    private float[] rightColorPositions;
    private float[] bottomColorPositions;
    private float[] horiCenterColorPositions;

    /**
     * A percentage of the height where the centre strip starts: 25 on a 400 px height gives a top
     * of 100.
     */
    private int horiCenterOffset = 0;//0-100

    public PKCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // A ViewGroup skips onDraw by default, so without this none of the strips would be drawn.
        setWillNotDraw(false);
    }

    public PKCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void clearColors(){
        leftColors = null;
        topColors = null;
        rightColors = null;
        bottomColors = null;
        horiCenterColors = null;

        leftColorPositions = null;
        topColorPositions = null;
        rightColorPositions = null;
        bottomColorPositions = null;
        horiCenterColorPositions = null;
        horiCenterOffset = 0;

        // postInvalidate lets this and the setters be called from outside the UI thread.
        postInvalidate();
    }

    public void setBottomColors(int[] colors, float[] colorPer) {
        // Fewer than two colours is ignored and the previous strip is kept, since LinearGradient
        // needs at least two. A null colorPer keeps earlier positions when their length still
        // matches the colours, otherwise the colours are spread evenly; non-null positions must
        // match the colours in length.
        if(colors != null && colors.length > 1){
            Logger.logDebug(TAG,"setBottomColors 1 colors = " + colors);
            this.bottomColors = colors;
            if(colorPer != null){
                Logger.logDebug(TAG,"setBottomColors 2 colorPer = " + colorPer);
                this.bottomColorPositions = colorPer;
            }else if(bottomColorPositions != null && bottomColorPositions.length != colors.length){
                this.bottomColorPositions = null;
            }
            postInvalidate();
        }
    }

    /**
     * The offset changes only when the colours are accepted, and a null colorPer leaves the
     * previous positions in place whatever their length.
     */
    public void setHoriCenterColors(int[] colors, float[] colorPer, int offset) {
        if(colors != null && colors.length > 1){
            Logger.logDebug(TAG,"setHoriCenterColors 1 colors = " + colors);
            this.horiCenterColors = colors;
            this.horiCenterOffset = offset;
            if(colorPer != null){
                Logger.logDebug(TAG,"setHoriCenterColors 2 colorPer = " + colorPer);
                this.horiCenterColorPositions = colorPer;
            }
            postInvalidate();
        }
    }

    /**
     * A null colorPer leaves the previous left positions in place; the same holds for the right
     * and top setters.
     */
    public void setLeftColors(int[] colors, float[] colorPer) {
        if(colors != null && colors.length > 1){
            Logger.logDebug(TAG,"setLeftColors 1 colors = " + colors);
            this.leftColors = colors;
            if(colorPer != null){
                Logger.logDebug(TAG,"setLeftColors 2 colorPer = " + colorPer);
                this.leftColorPositions = colorPer;
            }
            postInvalidate();
        }
    }

    public void setRightColors(int[] colors, float[] colorPer) {
        if(colors != null && colors.length > 1){
            Logger.logDebug(TAG,"setRightColors 1 colors = " + colors);
            this.rightColors = colors;
            if(colorPer != null){
                this.rightColorPositions = colorPer;
            }
            postInvalidate();
        }
    }

    public void setTopColors(int[] colors, float[] colorPer) {
        if(colors != null && colors.length >  1){
            Logger.logDebug(TAG,"setTopColors 1 colors = " + colors);
            this.topColors = colors;
            if(colorPer != null){
                Logger.logDebug(TAG,"setTopColors 2 colorPer = " + colorPer);
                this.topColorPositions = colorPer;
            }
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.logDebug(TAG,"onDraw");

        // These four values are overwritten for each strip before its drawRect, so no strip
        // depends on the previous one.
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;

        //左侧渐变
        if(leftColors!= null && leftColors.length > 1){
            Paint itemPaint = new Paint();
            itemPaint.setAntiAlias(true);
            // The gradient runs from top to bottom over the full measured height.
            itemPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredHeight(), leftColors, leftColorPositions, Shader.TileMode.CLAMP));
            left = 0;
            top = 0;
            right = stripWidth;
            bottom = getMeasuredHeight();
            Logger.logDebug(TAG,"onDraw Left left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
            canvas.drawRect(left,top,right,bottom,itemPaint);
        }

        //顶部渐变
        if(topColors!= null && topColors.length > 1){
            Paint itemPaint = new Paint();
            itemPaint.setAntiAlias(true);
            // The gradient runs from left to right across the full measured width.
            itemPaint.setShader(new LinearGradient(0, 0, getMeasuredWidth(), 0, topColors, topColorPositions, Shader.TileMode.CLAMP));
            left = 0;
            top = 0;
            right = getMeasuredWidth();
            bottom = stripWidth;
            Logger.logDebug(TAG,"onDraw Top left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
            canvas.drawRect(left,top,right,bottom,itemPaint);
        }

        //右侧渐变
        if(rightColors!= null && rightColors.length > 1){
            Paint itemPaint = new Paint();
            itemPaint.setAntiAlias(true);
            itemPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredHeight(), rightColors, rightColorPositions, Shader.TileMode.CLAMP));
            // The right strip sits flush with the right edge, one stripWidth wide.
            left = getMeasuredWidth() - stripWidth;
            top = 0;
            right = getMeasuredWidth();
            bottom = getMeasuredHeight();
            Logger.logDebug(TAG,"onDraw Right left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
            canvas.drawRect(left,top,right,bottom,itemPaint);
        }

        //底部渐变
        if(bottomColors!= null && bottomColors.length > 1){
            Paint itemPaint = new Paint();
            itemPaint.setAntiAlias(true);
            itemPaint.setShader(new LinearGradient(0, 0, getMeasuredWidth(), 0, bottomColors, bottomColorPositions, Shader.TileMode.CLAMP));
            left = 0;
            // The bottom strip sits flush with the bottom edge, one stripWidth high.
            top = getMeasuredHeight() - stripWidth;
            right = getMeasuredWidth();
            bottom = getMeasuredHeight();
            Logger.logDebug(TAG,"onDraw Bottom left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
            canvas.drawRect(left,top,right,bottom,itemPaint);
        }

        //水平中间渐变
        if(horiCenterColors!= null && horiCenterColors.length > 1){
            Paint itemPaint = new Paint();
            itemPaint.setAntiAlias(true);
            // The gradient spans the full height even when the strip starts lower, so with an
            // offset the first part of the gradient falls above the visible strip.
            itemPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredHeight(), horiCenterColors, horiCenterColorPositions, Shader.TileMode.CLAMP));
            // Both operands are ints, so the halving truncates: width 300 and stripWidth 3 give
            // left 148 and right 151.
            left = (getMeasuredWidth() - stripWidth) / 2;
            if(horiCenterOffset > 0){
                // The product is computed as a float and then truncated to an int: offset 25 on a
                // height of 401 gives 100.25, stored as 100.
                top = (int) (horiCenterOffset * getMeasuredHeight() * 1.0F / 100);
            }else{
                top = 0;
            }
            right = left + stripWidth;
            // The centre strip stops 10dp above the bottom edge.
            bottom = getMeasuredHeight() - AppUtil.dpToPx(10f);
            Logger.logDebug(TAG,"onDraw HoriCenter left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
            canvas.drawRect(left,top,right,bottom,itemPaint);
        }

    }
}
