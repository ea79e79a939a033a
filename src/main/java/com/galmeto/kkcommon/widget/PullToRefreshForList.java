/*
 * Adds a header of a spinner and a time text as the first child, and hides it with a negative top
 * padding equal to its height. onInterceptTouchEvent records where a touch goes down. It takes
 * over a downward drag longer than the touch slop once the list below is at its top, calling
 * onStart. onTouchEvent then lowers the padding by half the drag. On release past the header's
 * height it shows the header, marks refreshing and calls onRefresh; otherwise it hides the header
 * and calls onEnd. While refreshing, no pull is intercepted until finishRefresh or reset.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A layout over a list that loads older items when the list, already at its top, is pulled down:
 * a pull past the header's height calls the handle's onRefresh, and finishRefresh puts it back.
 * The header shows a spinner and the time of the last update.
 */
public class PullToRefreshForList extends LinearLayout {

    /** Hears the pull: it starts, asks for a refresh, and ends. */
    public interface UpdateHandle {
        void onStart();

        void onRefresh();

        void onEnd();
    }

    private final LinearLayout header;
    private final TextView timeView;
    private final int headerHeight;
    private final int touchSlop;
    private UpdateHandle updateHandle;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshForList(Context context) {
        this(context, null);
    }

    public PullToRefreshForList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A header of 48 density-independent pixels; at density 2 it is 96 px.
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(android.view.Gravity.CENTER);
        header.addView(new ProgressBar(context), new LayoutParams(headerHeight / 2, headerHeight / 2));
        timeView = new TextView(context);
        header.addView(timeView);
        // Index 0 puts the header above the list, which listAtTop then expects at child index 1.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // A negative top padding shifts every child up by the header's height, so the header sits
        // above the visible edge.
        setPadding(0, -headerHeight, 0, 0);
    }

    public void setUpdateHandle(UpdateHandle updateHandle) {
        this.updateHandle = updateHandle;
    }

    /** The time of the last update shown in the header; null clears it. */
    public void setUpdateTime(String time) {
        timeView.setText(time);
    }

    /** Hides the header after a refresh. */
    public void finishRefresh() {
        refreshing = false;
        // Unlike reset, this also tells the handle that the pull has ended.
        setPadding(0, -headerHeight, 0, 0);
        if (updateHandle != null) {
            updateHandle.onEnd();
        }
    }

    /** Back to the resting state, with no refresh running. */
    public void reset() {
        refreshing = false;
        pulling = false;
        setPadding(0, -headerHeight, 0, 0);
    }

    private boolean listAtTop() {
        // Only child 1 is checked; with no second child, listAtTop is false, so no pull can start.
        View list = getChildCount() > 1 ? getChildAt(1) : null;
        if (list instanceof AbsListView) {
            AbsListView absList = (AbsListView) list;
            // A list counts as at its top when it is empty, or when item 0 is visible and its top
            // is not above the list's padding.
            return absList.getChildCount() == 0 || (absList.getFirstVisiblePosition() == 0
                    && absList.getChildAt(0).getTop() >= absList.getPaddingTop());
        }
        // For other views, being unable to scroll further up means the content is at its top.
        return list != null && !list.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, touches go straight to the list.
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && listAtTop()) {
            pulling = true;
            if (updateHandle != null) {
                updateHandle.onStart();
            }
            // Returning true takes the rest of the gesture from the list, so the following events
            // reach onTouchEvent.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pull under way, the layout handles the touch normally.
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header follows half the drag, capped at fully shown; with a 96 px header, a
                // 100 px drag gives padding -46, and 192 px or more gives 0.
                setPadding(0, (int) Math.min(0, -headerHeight + dy / 2), 0, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A refresh needs a drag of at least twice the header's height and a real release;
                // a cancel always hides the header again.
                if (dy / 2 >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    setPadding(0, 0, 0, 0);
                    if (updateHandle != null) {
                        updateHandle.onRefresh();
                    }
                } else {
                    setPadding(0, -headerHeight, 0, 0);
                    if (updateHandle != null) {
                        updateHandle.onEnd();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
