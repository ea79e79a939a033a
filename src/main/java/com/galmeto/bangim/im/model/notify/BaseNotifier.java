package com.galmeto.bangim.im.model.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galmeto.bangim.BangImApp;
import com.galmeto.bangim.R;
import com.galmeto.bangim.core.chat.ChatSessionManager;
import com.galmeto.bangim.core.user.CachedUserInfo;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.logic.manager.ShieldManager;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.meshow.im.NotifyConfig;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.List;

/**
 * Shows a notification for a one-to-one message from another user while the app is in the
 * background, when the sender is not blocked, the chat is not open and the subclass's filter lets
 * the sender through.
 * The notifier made last is the one that listens.
 */
public abstract class BaseNotifier implements TIMMessageListener {

    private static final String CHAT_ACTIVITY = "com.galmeto.meshow.im.MeshowIMDetailActivity";
    private static BaseNotifier listening;

    protected NotifyConfig notifyConfig;

    protected BaseNotifier() {
        synchronized (BaseNotifier.class) {
            if (listening != null) TIMManager.getInstance().removeMessageListener(listening);
            listening = this;
            TIMManager.getInstance().addMessageListener(this);
        }
    }

    /** True when a message from this sender may be notified. */
    protected abstract boolean filterNotify(CachedUserInfo sender);

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        if (!KKCommonApplication.isAppInBackground || notifyConfig == null) return false;
        for (TIMMessage message : messages) {
            if (message.isSelf() || message.getConversation() == null
                    || message.getConversation().getType() != TIMConversationType.C2C) continue;
            String peer = message.getConversation().getPeer();
            if (ShieldManager.getInstance().isShielded(peer) || ChatSessionManager.isOpen(peer)) continue;
            String text = message.getText();
            // The filter reads the sender's tag, so it runs on the profile as the server gives it.
            ChatManager.getInstance().loadUserInfo(peer, info -> {
                if (filterNotify(info)) notify(peer, info.getDisplayName(), text);
            });
        }
        return false;
    }

    private void notify(String peer, String title, String text) {
        Context context = BangImApp.getInstance();
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(notifyConfig.getChannelId(),
                    context.getString(R.string.kk_im_msg), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent().setClassName(context, CHAT_ACTIVITY)
                .putExtra("identify", peer)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, peer.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notifyConfig.getChannelId())
                .setSmallIcon(notifyConfig.getSmallIcon())
                .setContentTitle(title)
                .setContentText(text != null ? text : context.getString(R.string.kk_im_summary_image))
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(peer.hashCode(), builder.build());
    }
}
