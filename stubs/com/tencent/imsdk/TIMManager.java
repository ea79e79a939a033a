package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM SDK's entry point (the SDK and its server can't be had here): the logged-in
 * user and the conversations, kept in memory in this process; no message from another user arrives.
 */
public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private volatile String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void login(String identifier, String userSig, TIMValueCallBack<String> callback) {
        if (identifier == null || identifier.isEmpty()) {
            if (callback != null) callback.onError(6017, "empty identifier");
            return;
        }
        loginUser = identifier;
        if (callback != null) callback.onSuccess(identifier);
    }

    public void logout() {
        loginUser = null;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation : conversations.values()) {
            if (conversation.getLastMsg() != null) list.add(conversation);
        }
        return list;
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.remove(type + "/" + peer);
        if (conversation == null) return false;
        conversation.clear();
        return true;
    }

    /** No message from another user arrives here, so a listener is never called. */
    public void addMessageListener(TIMMessageListener listener) {
    }

    public void removeMessageListener(TIMMessageListener listener) {
    }
}
