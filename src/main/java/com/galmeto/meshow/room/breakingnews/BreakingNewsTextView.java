/*
 * Shows a scrolling breaking-news line by rendering text and icon elements into one off-screen
 * bitmap and sliding it left on each onDraw. show() asks the current news item for elements, then
 * measures them, sets the step sizes and starts scrolling. onDraw builds the bitmap lazily and
 * keeps calling invalidate while scrolling. onScrollFinished hides the view and tells the
 * listener. Scroll fields such as textLength, scrollOffset and isStarting come from
 * MarqueeTextView.
 */
package com.galmeto.meshow.room.breakingnews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.MarqueeTextView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class BreakingNewsTextView extends MarqueeTextView implements BreakingNewsView {

    Bitmap cachedBitmap;
    int drawCount = 0;
    /**
     * Number of frames the bitmap is held in place after its left edge passes the view's left
     * edge. drawCount is reset by measureContent and onScrollFinished.
     */
    int maxDrawCount = 100;
    private Canvas canvas;
    private ArrayList<BreakingNewsElement> elements;
    BreakingNewsItem newsSource;
    BreakingNewsStateListener stateListener;
    public static int gapPx = AppUtil.dpToPx(3.0f);

    public BreakingNewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = getPaint();
        elements = new ArrayList<>();
    }

    public BreakingNewsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = getPaint();
        elements = new ArrayList<>();
    }

    private void clearNewsSource() {
        newsSource = null;
    }

    /**
     * Draws into a bitmap textLength wide and 16dp tall. Each icon gets gapPx before it unless it
     * follows another icon, and gapPx after it, matching measureContent. With gapPx 3 and elements
     * text 100, icon 20, icon 20: the text starts at 5, the first icon at 108, the second at 131,
     * and the next x is 154.
     */
    private void renderElements() {
        cachedBitmap = Bitmap.createBitmap((int) textLength, AppUtil.dpToPxWithContext(context,16), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(cachedBitmap);
        int offsetX = 5;
        BreakingNewsElement previous = null;
        for (BreakingNewsElement element : elements) {
            if (element.type.equals(BreakingNewsElement.ElementType.Text)) {
                String string = (String) element.content;
                paint.setColor(element.color);
                canvas.drawText(string, 0, string.length(), offsetX, textY, paint);
            } else if (element.type.equals(BreakingNewsElement.ElementType.Bitmap)) {
                paint.setColor(Color.WHITE);
                Bitmap bitmap = (Bitmap) element.content;
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                int leftGap = previous == null || !previous.type.equals(BreakingNewsElement.ElementType.Bitmap) ? gapPx : 0;
                int iconGap = gapPx;
                float l = offsetX * 1.0f + leftGap;
                // Icons start 2dp below the top and take their 13dp height from the element.
                float t = AppUtil.dpToPxWithContext(context,2);
                float r = l + element.width;
                float b = t + element.height;
                Rect dst = new Rect((int) l, (int) t, (int) r, (int) b);
                canvas.drawBitmap(bitmap, src, dst, paint);
                offsetX += leftGap + iconGap;
            }
            offsetX += element.width;
            previous = element;
        }
    }

    /**
     * Sums the element widths, adding one gapPx for an icon after an icon and two otherwise, then
     * adds 5dp. For text 100, icon 20, icon 20 with gapPx 3, that is 149 plus 5dp. scrollOffset
     * starts at textLength so the bitmap begins at the right edge, and clearing cachedBitmap
     * forces a rebuild on the next draw.
     */
    private void measureContent() {
        drawCount = 0;
        textLength = 0;
        BreakingNewsElement previous = null;
        for (int i = 0; i < elements.size(); i++) {
            BreakingNewsElement element = elements.get(i);
            textLength += elements.get(i).width;
            if(element.type == BreakingNewsElement.ElementType.Bitmap) {
                if(previous != null && previous.type == BreakingNewsElement.ElementType.Bitmap) {
                    textLength += gapPx;
                } else {
                    textLength += gapPx * 2;
                }
            }
            previous = element;
        }

        textLength += AppUtil.dpToPx(5);
        if((viewWidth = getWidth()) == 0) {
            viewWidth = AppEnvironment.deviceWidth;
        }
        scrollOffset = textLength;
        viewPlusTextLength = viewWidth + scrollOffset;
        viewPlusTwoTextLength = viewWidth + textLength * 2.0F;
        textY = getTextSize() + getPaddingTop();
        cachedBitmap = null;
    }

    public void resetState() {
        clearNewsSource();
    }

    public void onScrollFinished() {
        drawCount = 0;
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (stateListener != null) {
                    stateListener.onNewsHidden();
                }
            }
        });
    }

    public BreakingNewsView setNewsSource(BreakingNewsItem newsSource) {
        this.newsSource = newsSource;
        return this;
    }

    public void setScrollSteps(int scrollStep, int resumeStep) {
        this.scrollStep = scrollStep;
        this.resumeStep = resumeStep;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    private int scrollStep, resumeStep;

    @Override
    public void onDraw(Canvas canvas) {

        // The bitmap's left edge sits at viewPlusTextLength - scrollOffset. That is viewWidth at
        // the start, and it falls by step each frame.
        int step = scrollStep;

        // Once that edge passes 0, the slower resumeStep applies. For maxDrawCount frames the
        // bitmap is drawn at a fixed spot and scrollOffset does not advance.
        if (viewPlusTextLength - scrollOffset < 0) {
            step = resumeStep;
            if (drawCount < maxDrawCount) {
                drawCount++;
                if (null == cachedBitmap) renderElements();
                paint.setColor(Color.WHITE);
                canvas.drawBitmap(cachedBitmap, viewPlusTextLength - scrollOffset + step, 0, paint);
                invalidate();
                return;
            }
        }

        // Below viewWidth - textLength, the bitmap's right end is inside the view. This frame
        // still draws, but it skips invalidate, so scrolling stops.
        if (viewPlusTextLength - scrollOffset < -textLength + viewWidth) {
            isStarting = false;
        }

        if ((textLength) > 0) {
            if (null == cachedBitmap) renderElements();
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(cachedBitmap, viewPlusTextLength - scrollOffset, 0, paint);
        }

        if (!isStarting) return;

        // Past viewWidth plus twice textLength, the offset wraps back to textLength, which puts
        // the bitmap at the right edge again.
        if ((scrollOffset += step) > viewPlusTwoTextLength) {
            scrollOffset = textLength;
        }

        invalidate();
    }

    private Context context;

    public void setBreakingNewsState(BreakingNewsStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void show() {
        // Posted to the view's message queue. Nothing happens without a news source.
        post(() -> {
            if (null == newsSource || null == paint) return;

            newsSource.loadElements(paint, (loaded) -> {
                if (null != loaded)
                    this.elements = loaded;
                setVisibility(VISIBLE);
                if (null != stateListener)
                    stateListener.onNewsShown(newsSource);
                // Must run after the elements are swapped and before startScroll, because onDraw
                // reads the measured lengths.
                measureContent();
                setScrollSteps(8, 3);
                startScroll();
            });
        });

    }

    public interface BreakingNewsStateListener {
        void onNewsShown(BreakingNewsItem source);
        void onNewsHidden();
    }
}
