/*
 * Wraps a conversation for a multi-type list. itemType picks the row type, and conversationId
 * alone gives identity for equals and hashCode. compareTo puts pinned conversations first, then
 * the newest last message first.
 */
package com.galmeto.meshow.im.bean;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class IMConversationItem implements MultiItemEntity, Comparable<IMConversationItem> {

    public IMConversationBean conversation;

    private int itemType;
    private int conversationId;

    @Override
    public int compareTo(@NonNull IMConversationItem o) {
        // Pinned items sort before unpinned ones, and within the same pin state a larger
        // lastMessageTime sorts earlier. If the other item has no conversation, it counts as
        // unpinned with time 0.
        boolean curIsTop = getConversation().isTop();
        boolean oIsTop = (o.getConversation() == null) ? false : o.getConversation().isTop();

        long curTime = getConversation().lastMessageTime;
        long oTime = (o.getConversation() == null) ? 0 : o.getConversation().lastMessageTime;
        // Example: unpinned items at times 200 and 100 give timeDelta -100 when the 200 item is
        // compared, so it returns -1 and comes first.
        long timeDelta = oTime - curTime;

        if (curIsTop && !oIsTop) {
            return -1;
        } else if (!curIsTop && oIsTop) {
            return 1;
        } else {
            if (timeDelta > 0) {
                return 1;
            } else if (timeDelta < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Leaves conversation null and itemType 0. Such an item still equals any item with the same
     * id.
     */
    public IMConversationItem(int conversationId) {
        this.conversationId = conversationId;
    }

    public IMConversationBean getConversation() {
        return conversation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || IMConversationItem.class != o.getClass()) return false;

        // Only the id is compared, so items with different itemType or conversation data but the
        // same id are equal, and hashCode matches that rule.
        return conversationId == ((IMConversationItem) o).conversationId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int hashCode() {
        return conversationId;
    }

    public int getConversationId() {
        return conversationId;
    }

    public IMConversationItem(int itemType, int conversationId, IMConversationBean conversation) {
        this.itemType = itemType;
        this.conversationId = conversationId;
        this.conversation = conversation;
    }
}
