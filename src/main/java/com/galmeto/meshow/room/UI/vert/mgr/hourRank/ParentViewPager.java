/*
 * A ViewPager that keeps the standard paging behaviour and only logs its three touch callbacks
 * along with the action code. Like any ViewGroup, it stops intercepting for the rest of a gesture
 * when a descendant such as ChildViewPager calls requestDisallowInterceptTouchEvent(true).
 */
package com.galmeto.meshow.room.UI.vert.mgr.hourRank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.paytm.pgsdk.PaytmLog;

public class ParentViewPager extends ViewPager {
    private static final String TAG = ParentViewPager.class.getSimpleName();

    public ParentViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        PaytmLog.debug(TAG, "onInterceptTouchEvent ev.getAction() = " + ev.getAction());
        // Returning the superclass result keeps normal swipe detection, since the logging does not
        // change event flow.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        PaytmLog.debug(TAG, "onTouchEvent ev.getAction() = " + ev.getAction());
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PaytmLog.debug(TAG, "dispatchTouchEvent ");
        return super.dispatchTouchEvent(ev);
    }
}
