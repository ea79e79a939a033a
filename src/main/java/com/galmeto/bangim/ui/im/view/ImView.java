package com.galmeto.bangim.ui.im.view;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * What ImConversationPresenter tells its chat screen. Calls arrive on the main thread.
 */
public interface ImView {

    /** A page of messages, newest first. */
    void onHistoryLoaded(List<TIMMessage> messages);

    /** A message arrived in, or was sent to, this conversation. */
    void onNewMessage(TIMMessage message);

    void onSendFail(int errorCode, String desc);

    /** The group of this conversation no longer exists. */
    void onEventIgnored();

    /** A tag change that this screen does not show. */
    void onTagIgnored(String ignoredId);

    /** A sync of another conversation. */
    void onSyncIgnored(String ignoredId);
}
