package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.R;
import com.galmeto.bangim.core.user.CachedUserInfo;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.logic.manager.ShieldManager;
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

    /**
     * A bean that stands for a whole category: beans are equal when their categories are, so a
     * list's indexOf(new ConversationBean(type)) finds its first conversation of that type.
     */
    public ConversationBean(ConversationCategory.CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConversationBean)) return false;
        return categoryType == ((ConversationBean) o).categoryType;
    }

    @Override
    public int hashCode() {
        return categoryType != null ? categoryType.hashCode() : 0;
    }

    /** The peer's messages are shielded, so they raise no notification. */
    public boolean isMuted() {
        return peer != null && ShieldManager.getInstance().isShielded(peer);
    }

    /** The peer is live now, by the profile last loaded for the chat screens. */
    public boolean isOnline() {
        CachedUserInfo info = ChatManager.getInstance().getCachedUserInfo(peer);
        return info != null && info.isLive();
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
