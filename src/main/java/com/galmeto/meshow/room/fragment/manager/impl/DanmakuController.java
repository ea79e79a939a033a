package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.overlay.BaseRoomView;

/**
 * Shows and hides the danmaku view of a landscape room.
 */
public class DanmakuController extends BaseRoomView {

    protected final Context context;
    protected final View danmakuView;

    public DanmakuController(Context context, View danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
    }

    /** The room is left: the danmaku on screen go with it. */
    public void clear() {
        hide();
    }
}
