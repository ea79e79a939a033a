package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the IM SDK's conversation (the SDK and its server can't be had here): the messages
 * with one peer or group, kept in memory, oldest first.
 */
public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public synchronized TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized long getUnreadMessageNum() {
        long count = 0;
        for (TIMMessage message : messages) {
            if (!message.read) count++;
        }
        return count;
    }

    /** Marks every message of the conversation read. */
    public synchronized void setReadMessage() {
        for (TIMMessage message : messages) {
            message.read = true;
        }
    }

    /**
     * Sends as the logged-in user; without a login the send fails with 6014, as the SDK does. The
     * message is kept either way (a failed one can be sent again, and moves to the end).
     */
    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callback) {
        String me = TIMManager.getInstance().getLoginUser();
        message.read = true;
        synchronized (this) {
            messages.remove(message);
        }
        if (me == null) {
            add(message);
            if (callback != null) callback.onError(6014, "not logged in");
            return;
        }
        message.setSender(me);
        add(message);
        if (callback != null) callback.onSuccess(message);
    }

    /**
     * Up to count messages older than lastMsg (or the newest ones when lastMsg is null), newest
     * first.
     */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (this) {
            int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
            if (end < 0) end = messages.size();
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        callback.onSuccess(Collections.unmodifiableList(page));
    }

    synchronized void add(TIMMessage message) {
        message.setConversation(this);
        messages.add(message);
    }

    synchronized void clear() {
        messages.clear();
    }
}
