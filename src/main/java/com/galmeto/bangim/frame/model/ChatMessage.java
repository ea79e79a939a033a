package com.galmeto.bangim.frame.model;

import com.tencent.imsdk.TIMMessage;

/**
 * One row of a chat: a message of the IM SDK, or a local tip that has none. Each row has a key
 * that MessageConverter finds it by, so a presenter can be handed the key alone.
 */
public abstract class ChatMessage {

    /** The SDK message; null for local tips. */
    public TIMMessage message;
    private final String key;
    private boolean sendFailed;

    protected ChatMessage(TIMMessage message) {
        this.message = message;
        this.key = message != null ? message.getMsgId() : MessageConverter.newLocalKey();
        MessageConverter.register(this);
    }

    public String getKey() {
        return key;
    }

    /** The text that a row, a summary and the keyword check show for this entry. */
    public abstract CharSequence getContent();

    /** A local tip is no one's message. */
    public boolean isSelf() {
        return message != null && message.isSelf();
    }

    /** Local tips are centred rows with no sender. */
    public boolean isTip() {
        return message == null;
    }

    public boolean isSendFailed() {
        return sendFailed;
    }

    public void setSendFailed(boolean sendFailed) {
        this.sendFailed = sendFailed;
    }
}
