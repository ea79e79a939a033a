package com.galmeto.kkcommon.room.chat;

import com.galmeto.meshow.struct.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The users seen in the chat, by id; the app clears them when the user logs out.
 */
public class ChatUserCache {
    private static ChatUserCache instance;

    private final Map<Long, UserInfo> users = new HashMap<>();

    public static synchronized ChatUserCache getInstance() {
        if (instance == null) {
            instance = new ChatUserCache();
        }
        return instance;
    }

    public synchronized void clear() {
        users.clear();
    }
}
