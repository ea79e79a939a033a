package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout whose content can be dragged sideways (or up and down) to move to the next or the
 * previous item. While the user drags, the listener hears the drag's edge and how far it went,
 * and may stop it with {@link #setCanSwipe(boolean)}; a drag past a quarter of the layout ends in
 * onSwipeFinished / onSwiped, a shorter one springs back.
 *
 * DragEdge names the edge the drag comes from: LEFT when the finger moves right.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {LEFT, TOP, RIGHT, BOTTOM}

    /** The same edges under the name that the moment player uses. */
    public enum SwipeDirection {LEFT, TOP, RIGHT, BOTTOM}

    public enum DragDirectMode {EDGE, VERTICAL, HORIZONTAL}

    /** The same modes under the name that the moment player uses. */
    public enum DragMode {EDGE, VERTICAL, HORIZONTAL}

    /** Hears a drag; each screen overrides the pair of methods it uses. */
    public interface SwipeBackListener {
        default void onViewPositionChanged(float fractionAnchor, float fractionScreen, DragEdge dragEdge) {
        }

        default void onSwipeFinished(DragEdge edge) {
        }

        default void onSwiping(float scale, float fraction, SwipeDirection direction) {
        }

        default void onSwiped(SwipeDirection direction) {
        }
    }

    private final int touchSlop;
    private SwipeBackListener listener;
    private boolean enablePullToBack = true;
    private boolean canSwipe = true;
    private boolean vertical;
    private float downX;
    private float downY;
    private boolean dragging;
    private DragEdge edge;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    /** false turns dragging off. */
    public void setEnablePullToBack(boolean enable) {
        enablePullToBack = enable;
    }

    /** Whether the current drag may move the content; the listener sets it while the user drags. */
    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    public void setSwipeEnabled(boolean enabled) {
        setCanSwipe(enabled);
    }

    public void setDragDirectMode(DragDirectMode mode) {
        vertical = mode == DragDirectMode.VERTICAL;
    }

    public void setDragDirectMode(DragMode mode) {
        vertical = mode == DragMode.VERTICAL;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float d = vertical ? ev.getY() - downY : ev.getX() - downX;
                float across = vertical ? ev.getX() - downX : ev.getY() - downY;
                if (Math.abs(d) > touchSlop && Math.abs(d) > Math.abs(across)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) {
            return false;
        }
        View content = content();
        float size = vertical ? getHeight() : getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float d = vertical ? ev.getY() - downY : ev.getX() - downX;
                edge = vertical ? (d > 0 ? DragEdge.TOP : DragEdge.BOTTOM) : (d > 0 ? DragEdge.LEFT : DragEdge.RIGHT);
                float fraction = size > 0 ? Math.min(1f, Math.abs(d) / size) : 0f;
                canSwipe = true;
                if (listener != null) {
                    listener.onViewPositionChanged(fraction, fraction, edge);
                    listener.onSwiping(1f - fraction, fraction, SwipeDirection.valueOf(edge.name()));
                }
                if (content != null) {
                    float offset = canSwipe ? d : 0f;
                    if (vertical) {
                        content.setTranslationY(offset);
                    } else {
                        content.setTranslationX(offset);
                    }
                }
                dragging = true;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float d = vertical ? ev.getY() - downY : ev.getX() - downX;
                boolean finished = dragging && canSwipe && edge != null && size > 0 && Math.abs(d) > size / 4
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (content != null) {
                    content.setTranslationX(0f);
                    content.setTranslationY(0f);
                }
                if (finished && listener != null) {
                    listener.onSwipeFinished(edge);
                    listener.onSwiped(SwipeDirection.valueOf(edge.name()));
                }
                dragging = false;
                edge = null;
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }
}
