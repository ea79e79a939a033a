package com.galmeto.bangim.ui.im.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galmeto.bangim.core.chat.ChatSessionManager;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.MessageConverter;
import com.galmeto.bangim.im.manager.ConversationManager;
import com.galmeto.bangim.ui.im.view.ImView;
import com.galmeto.kkcommon.util.Logger;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.Collections;
import java.util.List;

/**
 * Runs one conversation for its chat screen: loads its history page by page, sends the rows that
 * the screen hands over by key, hears the messages that arrive for it, and marks what the screen
 * shows as read. Every call to the view is made on the main thread.
 */
public class ImConversationPresenter implements TIMMessageListener {

    private static final String TAG = "ImConversationPresenter";
    private static final int PAGE_SIZE = 20;
    /** The SDK's code for a group that has been dissolved. */
    private static final int ERR_GROUP_NOT_FOUND = 10010;

    private final ImView view;
    private final String peer;
    private final TIMConversationType type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TIMConversation conversation;
    private boolean released;

    public ImConversationPresenter(ImView view, String peer, TIMConversationType type) {
        this.view = view;
        this.peer = peer;
        this.type = type != null ? type : TIMConversationType.C2C;
    }

    /** Opens the conversation, starts listening and loads the newest page. */
    public void init() {
        conversation = TIMManager.getInstance().getConversation(type, peer);
        TIMManager.getInstance().addMessageListener(this);
        ChatSessionManager.open(peer);
        loadPage(null);
    }

    /** Loads the page older than the row with this key; with null, the newest page. */
    public void refreshList(String key) {
        ChatMessage oldest = MessageConverter.find(key);
        loadPage(oldest != null ? oldest.message : null);
    }

    private void loadPage(TIMMessage before) {
        conversation.getMessage(PAGE_SIZE, before, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Logger.logError(TAG, "history failed " + code + " " + desc);
                post(() -> view.onHistoryLoaded(Collections.emptyList()));
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                post(() -> view.onHistoryLoaded(messages));
            }
        });
    }

    /** Sends the row with this key; a row that is no message (or unknown) is ignored. */
    public void sendMessage(String key) {
        ChatMessage row = MessageConverter.find(key);
        if (row == null || row.message == null) return;
        row.setSendFailed(false);
        conversation.sendMessage(row.message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Logger.logError(TAG, "send failed " + code + " " + desc);
                row.setSendFailed(true);
                post(() -> {
                    // The failed row stays in the chat, so it can be sent again.
                    view.onNewMessage(row.message);
                    if (code == ERR_GROUP_NOT_FOUND) {
                        view.onEventIgnored();
                    }
                    view.onSendFail(code, desc);
                });
            }

            @Override
            public void onSuccess(TIMMessage message) {
                post(() -> view.onNewMessage(message));
            }
        });
    }

    /** The screen shows the conversation: its messages count as read. */
    public void fetchHistory() {
        if (conversation == null) return;
        conversation.setReadMessage();
        ConversationManager manager = ConversationManager.getInstance();
        if (manager != null) manager.notifyUnreadChanged();
    }

    public void release() {
        released = true;
        ChatSessionManager.close(peer);
        TIMManager.getInstance().removeMessageListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            TIMConversation of = message.getConversation();
            if (of != null && of.getType() == type && of.getPeer() != null && of.getPeer().equals(peer)) {
                post(() -> view.onNewMessage(message));
            }
        }
        return false;
    }

    private void post(Runnable task) {
        handler.post(() -> {
            if (!released) task.run();
        });
    }
}
