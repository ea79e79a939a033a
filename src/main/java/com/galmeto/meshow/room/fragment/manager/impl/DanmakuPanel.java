package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.ViewCallback;

/**
 * The danmaku layer of a landscape room: whether gift effects show over it, as the room's toggle
 * and visibility set them.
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
