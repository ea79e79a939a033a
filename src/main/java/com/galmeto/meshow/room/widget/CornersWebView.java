package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.galmeto.meshow.room.R;

public class CornersWebView extends WebView {

    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;

    private Paint maskPaint;
    private Paint clearPaint;
    private float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};


    private int scrollY;
    private int scrollX;
    private int viewHeight;
    private int viewWidth;

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public CornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        // 初始化Paint
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true); // 抗锯齿
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // 设置Xfermode为DST_OUT

        // 初始化清除模式的Paint
        clearPaint = new Paint();
        clearPaint.setXfermode(null); // 清除Xfermode

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.cornersWebView);
        topLeftRadius = typedArray.getDimension(R.styleable.cornersWebView_topLeftRadius, 0);
        topRightRadius = typedArray.getDimension(R.styleable.cornersWebView_topRightRadius, 0);
        bottomLeftRadius = typedArray.getDimension(R.styleable.cornersWebView_bottomLeftRadius, 0);
        bottomRightRadius = typedArray.getDimension(R.styleable.cornersWebView_bottomRightRadius, 0);
        typedArray.recycle();
        setCornerRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    /**
     * Two values per corner, clockwise from top-left, as Path.addRoundRect expects. There is no
     * redraw here, so new radii show on the next draw.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topLeft;
        radii[2] = topRight;
        radii[3] = topRight;
        radii[4] = bottomRight;
        radii[5] = bottomRight;
        radii[6] = bottomLeft;
        radii[7] = bottomLeft;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.e("mira","onDraw");
        this.scrollX = getScrollX();
        this.scrollY = getScrollY();
        Path path = new Path();
        // The top of the clip follows scrollY, so the rounded corners stay on the visible window
        // while the content scrolls. For example, scrollY 300 and height 500 clip 300 to 800.
        path.addRoundRect(new RectF(scrollX, scrollY, scrollX + viewWidth, scrollY + viewHeight),
                radii, Path.Direction.CW);

        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached for onDraw, so before the first measure the clip is empty.
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }
}
