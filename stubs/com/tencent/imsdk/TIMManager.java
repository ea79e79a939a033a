package com.tencent.imsdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM SDK's entry point (the SDK and its server can't be had here): the logged-in
 * user and the conversations, kept in memory in this process. The IM server's side is sendAs: a
 * message of another user to the logged-in one arrives as the SDK delivers it (unread, to the
 * message listeners); one to a user who is not logged in waits for his login. The IM server tells
 * the app's server (the setting meshow.server) of each message first, as it keeps the sessions.
 */
public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<TIMMessage>> offline = new LinkedHashMap<>();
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
        List<TIMMessage> waiting;
        synchronized (this) {
            waiting = offline.remove(identifier);
        }
        if (waiting != null) deliver(waiting);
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

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The IM server's side, for a test or a try: the user with identifier sender (a seed user's id)
     * sends text to the user with identifier receiver.
     */
    public void sendAs(String sender, String receiver, String text) {
        TIMMessage message = new TIMMessage();
        message.setSender(sender);
        message.setText(text);
        tellAppServer(sender, receiver);
        synchronized (this) {
            if (!receiver.equals(loginUser)) {
                offline.computeIfAbsent(receiver, user -> new ArrayList<>()).add(message);
                return;
            }
        }
        deliver(Collections.singletonList(message));
    }

    /** Tells the app's server, if one is set, that sender sent receiver a message (its path "/im/sent"). */
    private static void tellAppServer(String sender, String receiver) {
        String server = System.getProperty("meshow.server");
        if (server == null) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/im/sent?from=" + sender + "&to=" + receiver).openConnection();
            if (connection.getResponseCode() != 200) System.err.println("im stand-in: the app's server answered " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            System.err.println("im stand-in: the app's server is not reached: " + e);
        }
    }

    /**
     * Keeps each message, unread, in its sender's conversation and tells the listeners, on the
     * caller's thread.
     */
    private void deliver(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            getConversation(TIMConversationType.C2C, message.sender).add(message);
        }
        // as the SDK does, a listener that returns true keeps the messages from the ones after it
        for (TIMMessageListener listener : listeners) {
            if (listener.onNewMessages(messages)) break;
        }
    }
}
