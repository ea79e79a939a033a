package com.galmeto.meshow.room;

import com.galmeto.meshow.room.gift.GiftQueueItem;

import java.util.LinkedList;

/**
 * The gifts of a combo, in the order they came: the panel adds each one, and the last one added is
 * the combo's result once the combo ends.
 */
public class GiftQueue {

    /** Told of each gift that comes into the queue. */
    public interface Listener {
        void onGiftQueued(GiftQueueItem item);
    }

    private final LinkedList<GiftQueueItem> items = new LinkedList<>();

    public synchronized void addItem(GiftQueueItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    /** True while gifts of the combo wait in the queue. */
    public synchronized boolean isRunning() {
        return !items.isEmpty();
    }

    public synchronized boolean hasResult() {
        return !items.isEmpty();
    }

    /** The last gift of the combo; the queue is empty afterwards. */
    public synchronized GiftQueueItem getResult() {
        GiftQueueItem last = items.isEmpty() ? null : items.getLast();
        items.clear();
        return last;
    }
}
