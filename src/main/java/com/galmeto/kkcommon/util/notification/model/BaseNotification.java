/*
 * Holds the fields of one notification and turns them into a new system Notification on each build
 * call, so a setter called after build shows only in the next build. A notification is silent and
 * not ongoing unless set otherwise. build ties it to the shared channel id and the app's small
 * icon, and adds a tap action only when a target activity is set.
 */
package com.galmeto.kkcommon.util.notification.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * A notification of the app: title, text, the screen a tap opens, sound or not, ongoing or not.
 * build makes the system notification on the channel that NotificationHelper creates.
 */
public class BaseNotification {
    protected final Context context;
    protected String title;
    protected String content;
    protected Class<?> targetActivity;
    /**
     * Silent means alert only once, with sound and vibration cleared.
     */
    protected boolean silent = true;
    protected boolean ongoing;

    public BaseNotification(Context context, String title, String content) {
        this.context = context;
        this.title = title;
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    /**
     * Subclasses may return another channel id to post elsewhere.
     */
    protected String getChannelId() {
        return com.galmeto.kkcommon.util.notification.NotificationHelper.CHANNEL_ID;
    }

    public Notification build() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId())
                .setSmallIcon(ResourceUtil.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(silent);
        // Clearing sound and vibration on the builder matters on releases before channels; from
        // Android O the channel's settings decide.
        if (silent) {
            builder.setSound(null).setVibrate(null);
        }
        if (targetActivity != null) {
            // SINGLE_TOP reuses the target activity when it is already on top instead of stacking
            // a new copy.
            Intent intent = new Intent(context, targetActivity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes taps on any notification aimed at the
            // same activity share one PendingIntent, and FLAG_IMMUTABLE keeps its intent from
            // being changed by whoever fires it.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
