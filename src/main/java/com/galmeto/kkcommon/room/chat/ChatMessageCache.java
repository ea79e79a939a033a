package com.galmeto.kkcommon.room.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent chat messages of the current room; the app clears them when the user logs out.
 */
public class ChatMessageCache {
    private static ChatMessageCache instance;

    private final List<Object> messages = new ArrayList<>();

    public static synchronized ChatMessageCache getInstance() {
        if (instance == null) {
            instance = new ChatMessageCache();
        }
        return instance;
    }

    public synchronized void clear() {
        messages.clear();
    }
}
