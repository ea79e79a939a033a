package com.galmeto.bangim.frame.model;

/**
 * A stranger's conversation, kept for the single row that stands for all strangers.
 */
public class MessageListAllBean {

    public final ConversationBase conversation;
    public final int count;

    public MessageListAllBean(ConversationBase conversation, int count) {
        this.conversation = conversation;
        this.count = count;
    }
}
