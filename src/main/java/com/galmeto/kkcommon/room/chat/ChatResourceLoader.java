package com.galmeto.kkcommon.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.TaskExecutor;

/**
 * Readies the chat's resources when the app starts: the emoji list is read in the background.
 */
public class ChatResourceLoader {
    private static Context appContext;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Reads the emoji names off the main thread, so the first chat row does not wait for it. */
    public static void preload(Context context) {
        final Context target;
        synchronized (ChatResourceLoader.class) {
            target = appContext != null ? appContext : context;
        }
        TaskExecutor.getInstance().execute(() -> ChatContentParser.init(target));
    }
}
