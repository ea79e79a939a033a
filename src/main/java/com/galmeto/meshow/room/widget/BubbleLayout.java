package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.galmeto.meshow.room.R;

public class BubbleLayout extends FrameLayout {

    private Point trianglePoint;
    private int backgroundColor;  // 气泡填充颜色
    private int arrowMargin;        // 气泡与箭头之间的距离
    private int triangleHeight; // 箭头高度
    private int cornerRadius;       // 气泡圆角半径
    private int triangleDirection;  // 箭头方向
    private Paint fillPaint;
    private Path bubblePath;
    private RectF bubbleRect;
    private int triangleOffset;

    public BubbleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Offsets add to the current point. onSizeChanged resets the point to the centre first, so
     * each size change applies the offset once.
     */
    private void adjustTrianglePoint() {
        switch (triangleDirection) {
            case 1:
                trianglePoint.y += triangleOffset;
                break;
            case 2:
                trianglePoint.x += triangleOffset;
                break;
            case 3:
                trianglePoint.y += triangleOffset;
                break;
            case 4:
                trianglePoint.x += triangleOffset;
                break;
        }
    }

    /**
     * @des 绘制气泡
     **/
    private void drawBubble(Canvas canvas) {
        if (triangleHeight == 0) return;
        bubblePath.reset();
        // Nothing is drawn at all, rounded body included, while triangleHeight is 0. The body
        // spans from arrowMargin down to height - triangleHeight - arrowMargin; for example,
        // h=100, triangleHeight=10 and arrowMargin=5 give a body from 5 to 85, an arrow base at 90
        // and a tip at 100.
        bubbleRect.bottom = getHeight() - triangleHeight - arrowMargin;
        bubbleRect.top = arrowMargin;
        // Each moveTo opens a separate contour that the fill closes, so the two curves add bulges
        // above and below the body. They are inset by half the body height, for example 40 px at
        // each end for an 80 px body.
        bubblePath.moveTo((bubbleRect.bottom - bubbleRect.top) / 2, arrowMargin);
        bubblePath.quadTo(getWidth() / 2, -arrowMargin, getWidth() - (bubbleRect.bottom - bubbleRect.top) / 2, arrowMargin);
        float bm = bubbleRect.bottom;
        bubblePath.moveTo((bm - bubbleRect.top) / 2, bm);
        bubblePath.quadTo(getWidth() / 2, bubbleRect.bottom + arrowMargin * 2, getWidth() - (bm - bubbleRect.top) / 2, bm);
        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CW);
        bubblePath.moveTo(trianglePoint.x + triangleHeight, bubbleRect.bottom + arrowMargin);
        // The arrow always hangs from the bottom edge and only trianglePoint.x is read, so its
        // base is 2 * triangleHeight wide.
        bubblePath.lineTo(trianglePoint.x, getHeight());
        bubblePath.lineTo(trianglePoint.x - triangleHeight, bubbleRect.bottom + arrowMargin);
        bubblePath.close();
        canvas.drawPath(bubblePath, fillPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
        backgroundColor = array.getColor(R.styleable.BubbleLayout_background_color, Color.WHITE);
        arrowMargin = array.getDimensionPixelOffset(R.styleable.BubbleLayout_arg_margin, 0);
        // Read as a plain integer, so this is a raw pixel count and not a dimension.
        triangleHeight = array.getInteger(R.styleable.BubbleLayout_delta_height, 0);
        cornerRadius = array.getDimensionPixelSize(R.styleable.BubbleLayout_radius, 0);
        triangleDirection = array.getInt(R.styleable.BubbleLayout_direction, 4);
        triangleOffset = array.getDimensionPixelOffset(R.styleable.BubbleLayout_offset, 0);
        array.recycle();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
        bubblePath = new Path();
        bubbleRect = new RectF();
        trianglePoint = new Point();
        // FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 界面绘制
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBubble(canvas);
    }

    /**
     * 初始化布局时，获取布局大小，指定原点坐标
     **/
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // left stays 0, so the body spans the full width.
        bubbleRect.right = w;
        bubbleRect.bottom = h;
        trianglePoint.x = w / 2;
        trianglePoint.y = h - triangleHeight;
        if (triangleOffset != 0) adjustTrianglePoint();
    }

    public void setBackGroundColor(int color) {
        backgroundColor = color;
        fillPaint.setColor(color);
        requestLayout();
        invalidate();
    }

    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        // The point is reset to the centre first, so only the requested offset applies.
        trianglePoint.x = getWidth() / 2;
        trianglePoint.y = getHeight() - triangleHeight;
        adjustTrianglePoint();
        invalidate();
    }
}
