package com.tencent.imsdk;

import java.util.List;

/**
 * Stand-in for the IM SDK's listener of messages that arrive from other users.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
