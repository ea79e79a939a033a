package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that scrolls from right to left across the view, once. The scroll's geometry sits in
 * fields that subclasses measure and draw with: the text's length, the view's width, the offset
 * (which grows by a step each frame) and the text's baseline.
 */
public class MarqueeTextView extends AppCompatTextView implements View.OnClickListener {

    protected Paint paint;
    protected float textLength;
    protected float viewWidth;
    protected float scrollOffset;
    protected float viewPlusTextLength;
    protected float viewPlusTwoTextLength;
    protected float textY;
    protected boolean isStarting;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = getPaint();
        setOnClickListener(this);
    }

    /** Measures the text and starts it at the right edge. */
    protected void measureText() {
        textLength = paint.measureText(getText().toString());
        viewWidth = getWidth();
        scrollOffset = textLength;
        viewPlusTextLength = viewWidth + textLength;
        viewPlusTwoTextLength = viewWidth + textLength * 2f;
        textY = getTextSize() + getPaddingTop();
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    /** Runs when the text has gone off the left edge. */
    public void onScrollFinished() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLength <= 0) {
            measureText();
        }
        canvas.drawText(getText().toString(), viewPlusTextLength - scrollOffset, textY, paint);
        if (!isStarting) {
            return;
        }
        scrollOffset += 2;
        if (scrollOffset > viewPlusTwoTextLength) {
            isStarting = false;
            onScrollFinished();
            return;
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
    }
}
