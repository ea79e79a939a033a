package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.LinkedList;

/**
 * The room's flyway. Stand-in for the GL marquee renderer (a renderer, not rebuilt here): it
 * keeps the queue of items, shows each one for a fixed time in turn, tells its listener when the
 * runway shows and hides, and answers which item is current; it draws no texture.
 */
public class MarqueeView extends View {
    /** How long each item shows. */
    private static final long ITEM_DURATION = 5000;

    /** The height of a flyway item in pixels, the same for every marquee. */
    public static float itemHeight = 90;

    /** Hears the runway show and hide. */
    public interface RunwayListener {
        void onShow();

        void onHide();
    }

    /** Says whether the runway may show in the room's current layout. */
    public interface ShowCondition {
        boolean canShow();
    }

    private final LinkedList<TextureItem> items = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextRunnable = this::showNext;
    private TextureItem currentItem;
    private RunwayListener runwayListener;
    private ShowCondition showCondition;
    private View layout;
    private ImageView flowView;
    private int marqueeType;
    private boolean paused;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = 30 * context.getResources().getDisplayMetrics().density;
    }

    public void setMarqueeType(int marqueeType) {
        this.marqueeType = marqueeType;
    }

    /** The layout that holds the runway. */
    public void setLayout(View layout) {
        this.layout = layout;
    }

    public void setFlowView(ImageView flowView) {
        this.flowView = flowView;
    }

    public void setRunwayListener(RunwayListener runwayListener) {
        this.runwayListener = runwayListener;
    }

    public void setShowByHoriOrVert(ShowCondition showCondition) {
        this.showCondition = showCondition;
    }

    /** Queues an item; show starts the runway if it is idle. */
    public synchronized void addItem(TextureItem item, boolean show) {
        if (item == null) {
            return;
        }
        items.add(item);
        if (show && currentItem == null && !paused) {
            handler.removeCallbacks(nextRunnable);
            handler.post(nextRunnable);
        }
    }

    /** The item that shows now, or null. */
    public synchronized TextureItem getFlyWayMarqueeCurItem() {
        return currentItem;
    }

    private void showNext() {
        TextureItem next;
        synchronized (this) {
            if (currentItem != null) {
                currentItem.setState(TextureItem.STATE_DONE);
                currentItem.release();
            }
            next = paused || (showCondition != null && !showCondition.canShow()) ? null : items.poll();
            currentItem = next;
        }
        if (next == null) {
            if (runwayListener != null) {
                runwayListener.onHide();
            }
            return;
        }
        next.setState(TextureItem.STATE_SHOWING);
        if (runwayListener != null) {
            runwayListener.onShow();
        }
        handler.postDelayed(nextRunnable, ITEM_DURATION);
    }

    public synchronized void pause() {
        paused = true;
        handler.removeCallbacks(nextRunnable);
    }

    public void resume() {
        synchronized (this) {
            boolean wasPaused = paused;
            paused = false;
            if (currentItem != null) {
                if (wasPaused) {
                    handler.postDelayed(nextRunnable, ITEM_DURATION);
                }
                return;
            }
            if (items.isEmpty()) {
                return;
            }
        }
        handler.removeCallbacks(nextRunnable);
        handler.post(nextRunnable);
    }

    /** Drops the queue and the current item. */
    public void reset() {
        handler.removeCallbacks(nextRunnable);
        synchronized (this) {
            for (TextureItem item : items) {
                item.release();
            }
            items.clear();
            if (currentItem != null) {
                currentItem.release();
                currentItem = null;
            }
        }
        if (runwayListener != null) {
            runwayListener.onHide();
        }
    }

    public void release() {
        reset();
        runwayListener = null;
    }
}
