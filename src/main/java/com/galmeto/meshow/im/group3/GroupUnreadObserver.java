package com.galmeto.meshow.im.group3;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.bangim.logic.im.event.MessageEvent;
import com.galmeto.kkcommon.util.NullSafe;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/**
 * Reports the unread count of the group conversation that each new message belongs to. The
 * constructor registers with the shared MessageEvent, so unregister() must be called to stop
 * updates and detach this instance.
 */
public class GroupUnreadObserver implements Observer {
    private UnreadListener listener;

    /**
     * The context is not kept.
     */
    public GroupUnreadObserver(Context context) {
        MessageEvent.getInstance().addObserver(this);
    }

    public void unregister() {
        MessageEvent.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only non-null arguments from MessageEvent are handled. They are cast to TIMMessage,
        // so any other argument type would throw.
        if (arg == null) return;
        if (o instanceof MessageEvent) {
            TIMMessage message = (TIMMessage) arg;
            TIMConversation conversation = message.getConversation();
            if (conversation == null) return;
            TIMConversationType type = conversation.getType();
            // Messages from non-group conversations are ignored.
            if (type != TIMConversationType.Group) return;
            String groupId = conversation.getPeer();
            loadUnreadCount(groupId);
        }
    }

    /**
     * Can also be called directly with a known group id. Empty ids are ignored. The count is read
     * from the local conversation, with no request.
     */
    public void loadUnreadCount(String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.Group, groupId);
        if (conversation == null) return;
        long unread = conversation.getUnreadMessageNum();
        NullSafe.ifPresent(listener, l -> l.onUnreadCount(unread));
    }

    public void setListener(UnreadListener listener) {
        this.listener = listener;
    }

    public interface UnreadListener {
        void onUnreadCount(long unread);
    }
}
