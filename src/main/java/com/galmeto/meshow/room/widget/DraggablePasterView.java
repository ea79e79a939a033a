/*
 * Moves one paster with the finger and tells the DragListener what the gesture came to.
 * ACTION_DOWN records the raw finger point and the paster's position. ACTION_MOVE starts a drag
 * only once the finger passes the touch slop, then moves the paster by the finger's offset from
 * the recorded point. ACTION_UP turns the gesture into a click, a removal or a new place, and
 * ACTION_CANCEL puts a dragged paster back. The dragging flag is the state these steps and reset()
 * share.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.util.Logger;

/**
 * One paster of the host's paster layer that the host drags about. A drag that ends over the
 * removal area (the bottom strip of the parent, removeAreaHeight high) removes the paster;
 * elsewhere it reports the paster's new place as parts of the parent's width and height. A tap
 * reports the paster's text.
 */
public class DraggablePasterView extends PasterView {

    private static final String TAG = "DraggablePasterView";

    public interface DragListener {
        void onDragRemove(int id);

        void onDragStart();

        void onDragEnd(int id, float x, float y);

        void onDragCancel();

        void onClick(int id, String defaultContent);
    }

    /**
     * Passed back to the listener on a click, a removal and a drag end; onDragStart and
     * onDragCancel carry no id.
     */
    private final int pasterId;
    private final int removeAreaHeight;
    private final DragListener listener;
    private final int touchSlop;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN. They stay steady while the paster
     * itself moves, unlike view-local coordinates.
     */
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private boolean dragging;

    public DraggablePasterView(Context context, int id, int resId, int removeAreaHeight, String imgPath,
                               DragListener listener) {
        super(context);
        this.pasterId = id;
        this.removeAreaHeight = removeAreaHeight;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ImageView image = new ImageView(context);
        // A non-empty path is loaded through ImageLoader; a null or empty path falls back to the
        // resource id.
        if (imgPath != null && !imgPath.isEmpty()) {
            ImageLoader.with(context.getApplicationContext()).load(imgPath).into(image);
        } else {
            image.setImageResource(resId);
        }
        addView(image, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                // Returning true on the down event is what brings the rest of the gesture to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // With a slop of 8 px, a move of (5, 5) is about 7.07 px and is still a tap. A
                // move of (6, 6) is about 8.49 px and starts the drag, reporting onDragStart only
                // once.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    listener.onDragStart();
                }
                if (dragging) {
                    setX(startX + dx);
                    setY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    listener.onClick(pasterId, getText());
                } else if (parent != null && event.getRawY() - downY + startY + getHeight() / 2f
                        > parent.getHeight() - removeAreaHeight) {
                    Logger.logDebug(TAG, "remove paster " + pasterId);
                    listener.onDragRemove(pasterId);
                } else if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
                    listener.onDragEnd(pasterId, getX() / parent.getWidth(), getY() / parent.getHeight());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel only restores the position and reports when a drag was under way; a
                // cancelled tap reports nothing.
                if (dragging) {
                    setX(startX);
                    setY(startY);
                    listener.onDragCancel();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Ends a drag that is under way, leaving the paster where it was picked up. */
    public void reset() {
        // Unlike ACTION_CANCEL, this calls no listener.
        if (dragging) {
            setX(startX);
            setY(startY);
        }
        dragging = false;
    }

    /** The text the layer put on the paster; null for a picture alone. */
    private String getText() {
        // The first TextView child, in child order, gives the text.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                return ((TextView) getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
