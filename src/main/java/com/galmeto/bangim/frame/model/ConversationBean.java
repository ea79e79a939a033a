package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

/**
 * One conversation of the list: its peer, its category, its last message as a summary and the
 * count of messages not yet read.
 */
public class ConversationBean extends ConversationBase {

    private ConversationCategory.CategoryType categoryType;
    private ChatMessage lastMessage;
    private int unreadNum;

    public ConversationBean(TIMConversation conversation) {
        this(conversation != null ? conversation.getPeer() : null);
        if (conversation != null && conversation.getType() == TIMConversationType.Group) {
            categoryType = ConversationCategory.CategoryType.Group;
        }
    }

    public ConversationBean(String peer) {
        this.peer = peer;
        this.categoryType = ConversationCategory.CategoryType.Friends;
    }

    public ConversationCategory.CategoryType getCategory() {
        return categoryType;
    }

    public void setCategoryType(ConversationCategory.CategoryType categoryType) {
        this.categoryType = categoryType;
        this.top = categoryType == ConversationCategory.CategoryType.Topping;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
        this.timestamp = lastMessage != null && lastMessage.message != null ? lastMessage.message.timestamp() : 0;
    }

    /** The last message's text; empty with none. */
    public CharSequence getSummary() {
        if (lastMessage == null || lastMessage.getContent() == null) return "";
        return lastMessage.getContent();
    }

    /** Red while the last message failed to send, grey otherwise. */
    public int getSummaryColor() {
        int color = lastMessage != null && lastMessage.isSendFailed() ? R.color.kk_im_summary_failed : R.color.kk_im_summary;
        return ResourceUtil.getColor(color);
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
