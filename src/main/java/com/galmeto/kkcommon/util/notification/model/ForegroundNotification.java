package com.galmeto.kkcommon.util.notification.model;

import android.content.Context;

/**
 * The notification a foreground service shows while it runs; ongoing unless set otherwise.
 */
public class ForegroundNotification extends BaseNotification {

    public ForegroundNotification(Context context, String title, String content) {
        super(context, title, content);
        this.ongoing = true;
    }
}
