package com.galmeto.bangim.im.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the room's panels of the unread private messages (as the offset of their private chat
 * tip), as ConversationManager counts them.
 */
public class ChatMessageManager implements ConversationManager.ChatMessageListener {

    public interface ChatMessageListener {
        /** The unread private messages, which the private chat tip shows. */
        void onTipOffsetChanged(int tipOffset);
    }

    private static final ChatMessageManager instance = new ChatMessageManager();

    private final List<ChatMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static ChatMessageManager getInstance() {
        return instance;
    }

    /** The listener hears of each change of the unread count once ConversationManager runs. */
    public void addListener(ChatMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        ConversationManager conversations = ConversationManager.getInstance();
        if (conversations != null) {
            conversations.addListener(this);
        }
    }

    public void removeListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onUnreadChanged(int unreadCount) {
        for (ChatMessageListener listener : listeners) {
            listener.onTipOffsetChanged(unreadCount);
        }
    }
}
