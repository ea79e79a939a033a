package com.galmeto.bangim.core.message;

import com.galmeto.bangim.im.manager.ChatMessageManager;

/**
 * The messages of the IM core, as the room's panels hear of them: the listener is that of
 * ChatMessageManager (unread private messages), under the core's name.
 */
public class MessageManager {

    public interface ChatMessageListener extends ChatMessageManager.ChatMessageListener {
    }
}
