package com.galmeto.meshow.im.conversation;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.bangim.frame.model.ConversationBase;

/**
 * One row of the conversation list. Item types: 2 a friend's or pinned chat, 3 the row that
 * stands for all strangers, 4 a group.
 */
public class ConversationItem implements MultiItemEntity {

    public final ConversationBase conversation;
    /** The category's order: 0 pinned, 1 friends and others, 2 strangers, 4 groups. */
    public final int count;
    private final int itemType;

    public ConversationItem(ConversationBase conversation, int count, int itemType) {
        this.conversation = conversation;
        this.count = count;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
