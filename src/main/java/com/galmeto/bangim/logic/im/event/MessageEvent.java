package com.galmeto.bangim.logic.im.event;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * Tells its observers of every message that arrives, on the main thread, with the message as the
 * argument. It listens to the IM SDK from its first use on.
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static MessageEvent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
            TIMManager.getInstance().addMessageListener(instance);
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            handler.post(() -> {
                setChanged();
                notifyObservers(message);
            });
        }
        return false;
    }
}
