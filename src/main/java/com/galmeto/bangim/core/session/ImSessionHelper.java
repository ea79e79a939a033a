package com.galmeto.bangim.core.session;

import android.app.Activity;

import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.List;

/**
 * Keeps the main screen's conversations current while it lives: each message that arrives asks
 * for the conversations to be loaded again (event -65452, which the main screen answers).
 */
public class ImSessionHelper implements TIMMessageListener {

    private Activity activity;

    public ImSessionHelper(Activity activity) {
        this.activity = activity;
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        Activity a = activity;
        if (a != null) {
            a.runOnUiThread(() -> EventBusHelper.postCustomEvent(new CustomEvent<>(-65452)));
        }
        return false;
    }

    public void release() {
        TIMManager.getInstance().removeMessageListener(this);
        activity = null;
    }
}
