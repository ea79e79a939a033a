package com.galmeto.kkcommon.room.chat.listener;

import com.galmeto.bangim.frame.model.ConversationBean;

import java.util.List;

/**
 * Gets the answer of a request for the user's conversations.
 */
public interface ChatListener {
    void onSuccess(List<ConversationBean> list);

    /** The user has no conversation. */
    void isEmpty();

    void onError(long code, String message);
}
