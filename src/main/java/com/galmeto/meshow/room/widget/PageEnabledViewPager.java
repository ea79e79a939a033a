package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging can be switched off while it stays in the layout.
 */
public class PageEnabledViewPager extends ViewPager {
    private boolean enabled = true;

    /**
     * Constructor
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}
     */
    public PageEnabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Return true if the ViewPager allows navigation.
     * Otherwise ViewPager will not respond to touch events.
     *
     * @return true if the ViewPager allows navigation.
     */
    public boolean isPageEnabled() {
        return enabled;
    }

    /**
     * Change whether this ViewPager participates in page navigation.
     * If this is false, the ViewPager will not respond to touch events.
     *
     * @param enabled False to disallow navigation
     */
    public void setPageEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled this returns false without calling the parent. No page drag starts, and
        // children still receive their touches.
        return enabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same gate for touches that reach the pager itself.
        return enabled && super.onTouchEvent(ev);
    }
}
