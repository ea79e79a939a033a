package com.galmeto.meshow.room.breakingnews;

import android.graphics.Paint;
import android.view.View;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * Queues breaking-news items for the room's top overlay and plays them one at a time on the
 * BreakingNewsTextView found in the root view. Items leave the queue in BreakingNewsItem's order;
 * the next one starts when the view reports the current one hidden.
 */
public class BreakingNewsController implements BreakingNewsTextView.BreakingNewsStateListener {

    private static final String TAG = "BreakingNewsController";

    private BreakingNewsTextView newsView;

    private final PriorityQueue<BreakingNewsItem> queue = new PriorityQueue<>();

    private boolean active;

    private BreakingNewsTextView.BreakingNewsStateListener stateListener;

    public BreakingNewsController(View rootView) {
        newsView = rootView.findViewById(R.id.kk_breaking_news_view);
        if (newsView != null) {
            newsView.setBreakingNewsState(this);
        } else {
            Logger.logWarning(TAG, "no breaking news view in the root view");
        }
    }

    public void setStateListener(BreakingNewsTextView.BreakingNewsStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /** True while an item is on screen. */
    public boolean isActive() {
        return active;
    }

    public void enqueue(BreakingNewsItem item) {
        queue.add(item);
        showNext();
    }

    private void showNext() {
        if (active || newsView == null) {
            return;
        }
        BreakingNewsItem item = queue.poll();
        if (item == null) {
            return;
        }
        active = true;
        newsView.setNewsSource(item).show();
    }

    /** Stops and hides the item on screen; queued items wait for the next enqueue. */
    public void pause() {
        if (newsView != null) {
            newsView.stopScroll();
            newsView.resetState();
            newsView.setVisibility(View.GONE);
        }
        active = false;
    }

    public void release() {
        queue.clear();
        pause();
        stateListener = null;
        if (newsView != null) {
            newsView.setBreakingNewsState(null);
        }
        newsView = null;
    }

    @Override
    public void onNewsShown(BreakingNewsItem source) {
        if (stateListener != null) {
            stateListener.onNewsShown(source);
        }
    }

    @Override
    public void onNewsHidden() {
        active = false;
        if (stateListener != null) {
            stateListener.onNewsHidden();
        }
        showNext();
    }

    /** An item with plain elements set by its sender. */
    public static class PlainNewsItem extends BreakingNewsItem {

        public ArrayList<BreakingNewsElement> elements = new ArrayList<>();

        public PlainNewsItem(int priority) {
            super(priority);
        }

        @Override
        public ArrayList<BreakingNewsElement> loadElements(Paint paint, ElementsCallback callback) {
            callback.onElementsLoaded(elements);
            return elements;
        }
    }

    /** A gift sent in a room: "sender → receiver gift xcount". */
    public static class GiftNewsItem extends BreakingNewsItem {

        public RoomMember sender;
        public RoomMember receiver;
        public int groupCount;
        public int count;
        public String giftName;
        public Gift giftInfo;

        public GiftNewsItem() {
            super(0);
        }

        @Override
        public ArrayList<BreakingNewsElement> loadElements(Paint paint, ElementsCallback callback) {
            ArrayList<BreakingNewsElement> elements = new ArrayList<>();
            if (sender != null) {
                elements.add(BreakingNewsElement.ofHighlightText(sender.getNickName(), paint, true));
            }
            elements.add(BreakingNewsElement.ofText(" → ", paint));
            if (receiver != null) {
                elements.add(BreakingNewsElement.ofHighlightText(receiver.getNickName(), paint, true));
            }
            elements.add(BreakingNewsElement.ofText(" " + (giftName == null ? "" : giftName)
                    + " x" + count, paint));
            callback.onElementsLoaded(elements);
            return elements;
        }
    }
}
