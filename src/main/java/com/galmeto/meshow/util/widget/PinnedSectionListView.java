/*
 * The view wraps the scroll listener callers set, so each onScroll reaches the caller first and
 * then recomputes the pinned row. It searches back from the first visible position for the nearest
 * section, binds a header view for it through the adapter, measures it to the list's inner width,
 * and computes an upward offset when the next section row reaches it. dispatchDraw paints that
 * view over the children, and dispatchTouchEvent sends gestures that start on it to the header.
 * pinnedView and pinnedOffset are the state these three paths share; a null pinnedView means
 * nothing is pinned.
 */
package com.galmeto.meshow.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the last section row scrolled past the top pinned there, drawn over the
 * list, until the next section row pushes it up. The adapter tells which view types are sections.
 * Touches on the pinned row go to it.
 */
public class PinnedSectionListView extends ListView {

    /**
     * An adapter whose rows of some view types stay pinned at the top.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Receives values from getItemViewType; true marks rows of that type as sections.
         */
        boolean isPinnedViewType(int viewType);
    }

    /**
     * Detached from the window and passed back as convertView on the next bind, so the adapter can
     * reuse it.
     */
    private View pinnedView;
    /**
     * Zero or negative: how far the header is pushed above the top padding.
     */
    private int pinnedOffset;
    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so a drag that leaves the header still
     * goes to it.
     */
    private boolean touchOnPinned;

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is needed because the override below only stores the caller's listener; this
        // internal one is the listener the list actually holds.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    private OnScrollListener userScrollListener;

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The caller's listener is only forwarded to, never installed, so pinning keeps receiving
        // onScroll calls.
        userScrollListener = listener;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // The bounds check matters because updatePinned probes firstVisibleItem + i and walks down
        // to 0; an adapter without the interface never pins.
        return adapter instanceof PinnedSectionListAdapter && position >= 0 && position < adapter.getCount()
                && ((PinnedSectionListAdapter) adapter).isPinnedViewType(adapter.getItemViewType(position));
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleItemCount == 0) {
            pinnedView = null;
            return;
        }
        View first = getChildAt(0);
        // the first row is itself a section row fully in place: nothing needs pinning
        if (isPinned(adapter, firstVisibleItem) && first != null && first.getTop() >= getPaddingTop()) {
            pinnedView = null;
            return;
        }
        int section = -1;
        // With sections at 0 and 10 and row 14 first visible, the walk stops at 10; its cost grows
        // with the distance back to the previous section.
        for (int p = firstVisibleItem; p >= 0; p--) {
            if (isPinned(adapter, p)) {
                section = p;
                break;
            }
        }
        if (section < 0) {
            pinnedView = null;
            return;
        }
        // bound again on every update, so the pinned row shows the section's current state
        View view = adapter.getView(section, pinnedView, this);
        // The width leaves out horizontal padding to match the translate in dispatchDraw; the
        // unspecified height lets the header take its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Laid out at the origin; its place on screen comes only from the canvas translate.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        // the next section row pushes the pinned one up
        pinnedOffset = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                View next = getChildAt(i);
                // With padding 0, a 40 px header and the next section's top at 25, the offset is
                // 25 − 0 − 40 = −15, drawing the header 15 px above the top. At 40 or more it
                // stays 0. Only the first following section counts, because of the break.
                if (next != null && next.getTop() < pinnedView.getHeight() + getPaddingTop()) {
                    pinnedOffset = next.getTop() - getPaddingTop() - pinnedView.getHeight();
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the header paints over them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pinnedView != null) {
            float x = ev.getX() - getPaddingLeft();
            // The same shift as in dispatchDraw, turning event coordinates into the header's own.
            float y = ev.getY() - getPaddingTop() - pinnedOffset;
            boolean inside = x >= 0 && x < pinnedView.getWidth() && y >= 0 && y < pinnedView.getHeight();
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchOnPinned = inside;
            }
            if (touchOnPinned) {
                // the pinned row is not attached to the window, so its clicks are run here
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    touchOnPinned = false;
                    // A release outside the header, or a cancel, ends the gesture with no click.
                    if (action == MotionEvent.ACTION_UP && inside) {
                        View target = findClickable(pinnedView, (int) x, (int) y);
                        if (target != null) {
                            target.performClick();
                        }
                    }
                }
                // Every event of a header gesture is consumed, so the list neither scrolls nor
                // clicks the row beneath.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The deepest clickable view under (x, y), given in view's own coordinates.
     */
    private static View findClickable(View view, int x, int y) {
        if (view.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, so the one drawn on top wins, and the
            // recursion returns the deepest clickable match before its parent.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        // A view with no clickable child under the point is returned if it is clickable itself;
        // otherwise the search goes on in its earlier siblings.
        return view.isClickable() ? view : null;
    }
}
