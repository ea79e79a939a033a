/*
 * A ViewPager that logs each touch callback and, whenever it is asked whether to intercept, tells
 * the view two levels up (and through it every ancestor above) not to intercept. The enclosing
 * views then leave the whole gesture to this pager.
 */
package com.galmeto.meshow.room.UI.vert.mgr.hourRank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.util.Logger;

public class ChildViewPager extends ViewPager {
    private static final String TAG = ChildViewPager.class.getSimpleName();

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.logDebug(TAG, "onInterceptTouchEvent ev.getAction() = " + ev.getAction() + " getParent() = " + getParent() + " getParent().getParent() " + getParent().getParent());
        // The framework clears the disallow flag at the start and end of each gesture, so it is
        // set again on every intercept call. requestDisallowInterceptTouchEvent also passes up
        // from that view to its own parents.
        getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.logDebug(TAG, "onTouchEvent ev.getAction() = " + ev.getAction());
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.logDebug(TAG, "dispatchTouchEvent ev.getAction() = " + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }
}
