package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.ViewCallback;

/**
 * The danmaku layer of a landscape room: whether gift effects show over it, as the room's toggle
 * and visibility set them, and the room's chat and gift buttons, which the listener answers.
 */
public class DanmakuPanel extends BaseRoomView {

    protected final Context context;
    protected final View rootView;
    protected final ViewCallback listener;
    private boolean giftEffectEnabled = true;
    private boolean giftEffectShown;

    public DanmakuPanel(Context context, View rootView, ViewCallback listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        // Chat asks the room first (a visitor gets the login, an unbound phone the binding).
        rootView.findViewById(R.id.btn_public_chat).setOnClickListener(v -> {
            if (listener.canSendChat()) {
                listener.onInputClick();
            }
        });
        rootView.findViewById(R.id.btn_gift).setOnClickListener(v -> listener.onGiftClick());
    }

    public void setGiftEffectEnabled(boolean enabled) {
        giftEffectEnabled = enabled;
        if (!enabled) {
            giftEffectShown = false;
        }
    }

    public void showGiftEffect() {
        giftEffectShown = giftEffectEnabled;
    }

    public void hideGiftEffect() {
        giftEffectShown = false;
    }
}
