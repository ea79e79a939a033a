/*
 * Represents one row in a multi-type list adapter, whose view kind comes from itemType through
 * getItemType. Each constructor fills a different payload: chat content with a moment id, a user,
 * an index, or nothing. Fields not passed keep their defaults, so momentId stays 0 unless the
 * content constructor is used.
 */
package com.galmeto.meshow.main.profile.struct;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;

public class MomentFeedItem implements MultiItemEntity {

    private int itemType;

    public long momentId;
    public ChatItem content;
    public RoomInfo user;
    public int index;

    public MomentFeedItem(int itemType, ChatItem content, long momentId) {
        this.itemType = itemType;
        this.content = content;
        this.momentId = momentId;
    }

    public MomentFeedItem(int itemType, RoomInfo user) {
        this.itemType = itemType;
        this.user = user;
    }

    public MomentFeedItem(int itemType, int index) {
        this.itemType = itemType;
        this.index = index;
    }

    /**
     * Equality uses only itemType and momentId; content, user and index are ignored, so two rows
     * of one type built without an id both hold 0 and compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MomentFeedItem.class != o.getClass()) return false;

        MomentFeedItem that = (MomentFeedItem) o;

        if (itemType != that.itemType) return false;
        return momentId == that.momentId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Folds the 64-bit id into 32 bits and mixes in the type; itemType 2 with momentId 5 gives
     * 31*2+5 = 67.
     */
    @Override
    public int hashCode() {
        int result = itemType;
        result = 31 * result + (int) (momentId ^ (momentId >>> 32));
        return result;
    }

    public MomentFeedItem(int itemType) {
        this.itemType = itemType;
    }
}
