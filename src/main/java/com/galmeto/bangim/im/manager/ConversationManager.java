package com.galmeto.bangim.im.manager;

import android.os.Handler;
import android.os.Looper;

import com.galmeto.bangim.core.user.ChatManager;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts unread messages for the open chat screens. Created by init at the app's start and
 * dropped by release; between the two it hears every message that arrives and tells its
 * listeners the new total on the main thread.
 */
public class ConversationManager implements TIMMessageListener {

    private static ConversationManager instance;

    public interface ChatMessageListener {
        void onUnreadChanged(int unreadCount);
    }

    /** Unread news items, shown together with the messages on the news page. */
    public int newsUnreadCount;

    private final List<ChatMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void init() {
        if (instance == null) {
            instance = new ConversationManager();
            TIMManager.getInstance().addMessageListener(instance);
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            TIMManager.getInstance().removeMessageListener(instance);
            instance.listeners.clear();
            instance = null;
        }
    }

    public static ConversationManager getInstance() {
        return instance;
    }

    public void addListener(ChatMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    /** Unread messages of every conversation. */
    public int getTotalUnreadCount() {
        int total = 0;
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            total += (int) conversation.getUnreadMessageNum();
        }
        return total;
    }

    /** Unread messages of the conversation with this peer (user or group identifier). */
    public int getUnreadCount(String identifier) {
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            if (identifier != null && identifier.equals(conversation.getPeer())) {
                return (int) conversation.getUnreadMessageNum();
            }
        }
        return 0;
    }

    /** Tells the listeners, and ChatManager's, the current total. */
    public void notifyUnreadChanged() {
        handler.post(() -> {
            int total = getTotalUnreadCount();
            for (ChatMessageListener listener : listeners) {
                listener.onUnreadChanged(total);
            }
            ChatManager.getInstance().notifyUnreadChanged();
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        notifyUnreadChanged();
        return false;
    }
}
