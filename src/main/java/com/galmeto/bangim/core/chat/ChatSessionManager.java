package com.galmeto.bangim.core.chat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The chats open on screen, by peer identifier, from the app's start (init) to its end (release).
 * A notification is not shown for a chat that is open.
 */
public class ChatSessionManager {

    private static Set<String> openSessions;

    public static synchronized void init() {
        if (openSessions == null) openSessions = Collections.synchronizedSet(new HashSet<>());
    }

    public static synchronized void release() {
        if (openSessions != null) openSessions.clear();
        openSessions = null;
    }

    public static synchronized void open(String peer) {
        if (openSessions != null && peer != null) openSessions.add(peer);
    }

    public static synchronized void close(String peer) {
        if (openSessions != null && peer != null) openSessions.remove(peer);
    }

    public static synchronized boolean isOpen(String peer) {
        return openSessions != null && openSessions.contains(peer);
    }
}
