/*
 * Draws a three-tab bar whose indicator line stretches and slides, and whose tab text colors
 * cross-fade, as a pager's scroll progress is fed into onPageScrolled. After inflation, a posted
 * runnable splits the measured width into thirds and sets up the indicator's layout params. Until
 * that runnable has run, onPageScrolled only tracks the scroll direction and the settled page. The
 * settled page is kept in savedPosition, written to and read from a Bundle across state saves, and
 * replayed by the runnable once the indicator can be placed. Tab clicks hand the clicked view's
 * tag, parsed as an integer, to the registered callback.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * Indicator bar for three tabs; the indicator line and the tab text colors follow the page scroll offset.
 */
@NBSInstrumented
public class DynamicBarIndicator extends FrameLayout {
    private static final String logTag = DynamicBarIndicator.class.getSimpleName();
    private View indicatorView;

    private OnTabClickListener tabClickCallback;
    /**
     * Page index last seen with a zero offset, or read back in onRestoreInstanceState; the posted
     * layout runnable replays the values 1 and 2.
     */
    private int savedPosition;

    /**
     * Width of one tab, a third of the measured width; it is 0 until the posted runnable runs.
     */
    private int itemWidth;
    /**
     * Stays null until the posted runnable runs, and onPageScrolled treats null as not yet laid
     * out.
     */
    private LinearLayout.LayoutParams indicatorParams;
    /**
     * Indicator width when a page is settled (offset 0 or 1); it widens to itemWidth halfway
     * between pages.
     */
    private int indicatorWidth = AppUtil.dpToPx(18);
    /**
     * At offset 0 the current tab shows startColor and the next tab shows endColor.
     */
    int startColor = 0xff333333;
    int endColor = 0xff666666;
    ScrollState scrollState = new ScrollState();

    /**
     * Index order matches page positions: video, hot, attention.
     */
    ArrayList<TextView> tabViews = new ArrayList<>();

    public DynamicBarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Blends each RGB channel linearly and drops alpha, so the result is opaque; e.g. offset 0.5
     * from 0x33 to 0x66 gives 51 + 51 * 0.5 = 76.5, truncated to 76 (0x4c).
     */
    private int blendColor(float offset, int start, int end) {
        final int startR = (start >> 16) & 0xFF;
        final int startG = (start >> 8) & 0xFF;
        final int startB = start & 0xFF;

        final int endR = (end >> 16) & 0xFF;
        final int endG = (end >> 8) & 0xFF;
        final int endB = end & 0xFF;

        return Color.rgb((int) (startR + (endR - startR) * offset),
                (int) (startG + (endG - startG) * offset),
                (int) (startB + (endB - startB) * offset));

    }

    private void initViews() {
        scrollState.reset();
        LayoutInflater.from(getContext()).inflate(R.layout.kk_dynamic_bar_indicator, this, true);
        indicatorView = findViewById(com.galmeto.bangim.R.id.indicator_view);
        // tabs functions
        TextView txtVideo = (TextView) findViewById(R.id.txt_video);
        TextView txtHot = (TextView) findViewById(R.id.txt_hot);
        TextView txtAttention = (TextView) findViewById(R.id.txt_attention);
        txtVideo.setOnClickListener(onTabClickListener);
        txtHot.setOnClickListener(onTabClickListener);
        txtAttention.setOnClickListener(onTabClickListener);
        // The insertion order here defines which position each tab answers to in onPageScrolled.
        tabViews.add(txtVideo);
        tabViews.add(txtHot);
        tabViews.add(txtAttention);
    }


    /**
     * Must be forwarded by whoever owns the pager, since this class registers no listener itself;
     * position must be 0 to 2, and positionOffsetPixels is not read.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Updated before the early return so that direction stays tracked even before layout.
        scrollState.updateScroll(positionOffset);
        if (positionOffset == 0)
            savedPosition = position;
        if (indicatorParams == null)
            return;
        // A parabola in the offset: width = itemWidth - 4 * (itemWidth - indicatorWidth) * (offset
        // - 0.5)^2, which equals indicatorWidth at 0 and 1 and itemWidth at 0.5; e.g. itemWidth
        // 360, indicatorWidth 54 and offset 0.25 give 360 - 76.5 = 283.
        int y = (int) (-4 * (itemWidth - indicatorWidth) * (positionOffset - 0.5) * (positionOffset - 0.5) + itemWidth);
        indicatorParams.width = y;
        // The indicator's center moves linearly from the middle of tab position to the middle of
        // the next tab; with the numbers above it is 90 + 180 = 270, so leftMargin is 270 - 141 =
        // 129.
        int start = (int) (itemWidth * (position + positionOffset) + itemWidth / 2.0F);
        indicatorParams.leftMargin = start - y / 2;
        indicatorView.setLayoutParams(indicatorParams);
        Logger.logVerbose("hsw", "offset = " + positionOffset + ",y=" + y + ",start=" + start + ",position=" + position);
        // The current tab fades from startColor to endColor while the next tab fades the other
        // way.
        int color = blendColor(positionOffset, startColor, endColor);
        tabViews.get(position).setTextColor(color);
        int colorNext = blendColor(positionOffset, endColor, startColor);
        // The next tab is recolored only while a direction is recorded; after a reset at offset 0
        // or 1 it keeps its color.
        if (scrollState.isMovingRight()) {
            if (position + 1 < tabViews.size())
                tabViews.get(position + 1).setTextColor(colorNext);
        } else if (scrollState.isMovingLeft()) {
            if (position + 1 < tabViews.size())
                tabViews.get(position + 1).setTextColor(colorNext);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) return;

        // Deferred with post because the measured width is not yet known when inflation finishes.
        post(new Runnable() {
            @Override
            public void run() {
                itemWidth = getMeasuredWidth() / 3;
                indicatorParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                indicatorParams.leftMargin = (itemWidth - indicatorWidth) / 2;
                indicatorParams.width = indicatorWidth;
                indicatorView.setVisibility(VISIBLE);
                indicatorView.setLayoutParams(indicatorParams);
                // An offset of 1 on the previous position puts the indicator, at resting width,
                // under tab savedPosition and gives the previous tab endColor.
                if (savedPosition > 0) {
                    if (savedPosition == 1) {
                        onPageScrolled(0, 1f, 1);
                    } else if (savedPosition == 2) {
                        onPageScrolled(1, 1f, 1);
                    }
                }
            }
        });

    }

    /**
     * Infers swipe direction from successive offsets; direction is a running count, and only its
     * sign is read.
     */
    static class ScrollState {
        float lastOffset = -1;
        int direction = 0;

        public void updateScroll(float positionOffset) {
            // An offset of 0 or 1 means the pager is settled, so the history is cleared.
            if (positionOffset == 0 || positionOffset == 1) {
                reset();
            } else {
                if (lastOffset == -1) {
                    // With no previous sample, an offset below 0.5 counts as moving right toward
                    // the next page, and one above 0.5 counts as moving left.
                    if (positionOffset < .5) {
                        direction++;
                    } else {
                        direction--;
                    }
                    lastOffset = positionOffset;
                } else {
                    // Steps accumulate, so after several rightward samples it takes as many
                    // leftward ones to flip the sign; equal offsets change nothing.
                    if (positionOffset > lastOffset) {
                        direction++;
                    } else if (positionOffset < lastOffset) {
                        direction--;
                    }
                    lastOffset = positionOffset;
                }
            }
        }

        public boolean isMovingLeft() {
            return direction < 0;
        }

        public boolean isMovingRight() {
            // Logs on every call as a side effect.
            Logger.logVerbose("hsw", "66isRight=" + direction);
            return direction > 0;
        }

        public void reset() {
            lastOffset = -1;
            direction = 0;
        }

    }

    /**
     * Each tab's tag must be a String holding an integer; any other tag makes the cast or the
     * parse throw.
     */
    View.OnClickListener onTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (tabClickCallback != null) {

                tabClickCallback.onTabClick(Integer.valueOf((String) v.getTag()));
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only Bundles written by onSaveInstanceState are unpacked; the nested superclass state is
        // handed on so the superclass still restores.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            savedPosition = bundle.getInt("position");
            Logger.logDebug(logTag, "onRestoreInstanceState pos = " + savedPosition);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public interface OnTabClickListener {
        public void onTabClick(int position);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("position", savedPosition);
        return bundle;
    }

    public void setTabClickCallBack(final OnTabClickListener tabClickCallback) {
        this.tabClickCallback = tabClickCallback;
    }
}
