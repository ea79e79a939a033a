package com.galmeto.meshow.room.gift;

/**
 * One gift waiting in a room's GiftQueue: who sent it, which gift and how many.
 */
public class GiftQueueItem {
    private final long senderId;
    private final String senderName;
    private final long giftId;
    private final int count;

    public GiftQueueItem(long senderId, String senderName, long giftId, int count) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.giftId = giftId;
        this.count = count;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public long getGiftId() {
        return giftId;
    }

    public int getCount() {
        return count;
    }
}
