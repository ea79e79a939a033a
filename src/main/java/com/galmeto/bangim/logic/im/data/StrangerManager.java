package com.galmeto.bangim.logic.im.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unread counts of the message box: per conversation, per stranger, per group, the total of the
 * box, and the count of messages the server reports.
 */
public class StrangerManager {

    private static final StrangerManager INSTANCE = new StrangerManager();

    private final Map<String, Long> unread = new ConcurrentHashMap<>();
    private final Map<String, Long> strangerUnread = new ConcurrentHashMap<>();
    private final Map<String, Long> groupUnread = new ConcurrentHashMap<>();
    private volatile long unreadCount;
    private volatile long messageCount;

    public static StrangerManager getInstance() {
        return INSTANCE;
    }

    public void setUnreadCount(String id, long count) {
        unread.put(id, count);
    }

    public void setStrangerUnreadCount(String id, long count) {
        strangerUnread.put(id, count);
    }

    public void setGroupUnreadCount(String id, long count) {
        groupUnread.put(id, count);
    }

    /** The box's total unread count. */
    public void setUnreadCount(long count) {
        unreadCount = count;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    /** The count of messages that the server reports. */
    public void setMessageCount(long count) {
        messageCount = count;
    }

    public void removeConversation(String id) {
        unread.remove(id);
        strangerUnread.remove(id);
        groupUnread.remove(id);
    }

    public void clear() {
        unread.clear();
        strangerUnread.clear();
        groupUnread.clear();
        unreadCount = 0;
        messageCount = 0;
    }
}
