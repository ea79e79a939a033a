/*
 * Decides from each gesture's first moves whether it is sideways. For a sideways gesture it stops
 * intercepting, so a horizontally scrolling child gets the touches and no refresh starts.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout: a SwipeRefreshLayout that lets a sideways drag go to its
 * child (such as a banner) instead of starting a refresh.
 */
public class KKSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public KKSwipeRefreshLayout(Context context) {
        super(context);
    }

    public KKSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture counts as sideways, every later move in it is left to the child.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // The drag must be mostly horizontal and more than 8 pixels long, so small jitters
                // still count as vertical pulls.
                if (dx > dy && dx > 8) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            // Other actions, such as up or cancel, end the gesture, so the next one starts
            // undecided.
            default:
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
