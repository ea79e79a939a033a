/*
 * Keeps one helper for the whole process, built on the application context from AppUtil. The first
 * getInstance call looks up the notification service and, on Android O and later, registers the
 * default channel under the app's label. show and cancel then post or remove notifications by id,
 * and do nothing when the service was not found.
 */
package com.galmeto.kkcommon.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.notification.model.BaseNotification;

/**
 * Shows and cancels the app's notifications; made once, it creates the app's notification channel.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "kk_default";
    /**
     * Created lazily under the class lock by getInstance, so the channel is registered at most
     * once per process.
     */
    private static NotificationHelper instance;
    private final NotificationManager manager;

    private NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; below that the builders' channel id has no effect.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(AppUtil.getAppContext());
        }
        return instance;
    }

    public void show(int id, BaseNotification notification) {
        if (manager != null) {
            // An id that is already shown gets its notification replaced rather than a second one
            // added.
            manager.notify(id, notification.build());
        }
    }

    public void cancel(int id) {
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
