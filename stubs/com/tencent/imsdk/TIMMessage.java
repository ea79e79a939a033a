package com.tencent.imsdk;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the IM SDK's message (the SDK and its server can't be had here): one text or one
 * image path, who sent it, when, and whether the local user has read it.
 */
public class TIMMessage {

    private static final AtomicLong SEQ = new AtomicLong();

    private final String msgId = System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
    private long timestamp = System.currentTimeMillis() / 1000;
    private TIMConversation conversation;
    String sender;
    private String text;
    private String imagePath;
    boolean read;

    public String getMsgId() {
        return msgId;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    /** True when the logged-in user sent it (a message not yet sent counts as the user's own). */
    public boolean isSelf() {
        String me = TIMManager.getInstance().getLoginUser();
        return sender == null || sender.equals(me);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
