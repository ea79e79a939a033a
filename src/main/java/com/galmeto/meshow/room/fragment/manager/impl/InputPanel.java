package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmeto.meshow.room.overlay.BaseRoomView;

/**
 * The chat input of a landscape room: a tap on the room hides the soft keyboard, and the panel
 * knows while the danmaku input is open in its place.
 */
public class InputPanel extends BaseRoomView {

    protected final Context context;
    protected final View rootView;
    private boolean danmakuInputShown;

    public InputPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void hide() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && rootView != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public void onDanmakuInputShow() {
        danmakuInputShown = true;
    }

    public void onDanmakuInputHide() {
        danmakuInputShown = false;
    }
}
