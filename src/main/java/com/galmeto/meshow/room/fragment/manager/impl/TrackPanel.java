package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.ClickCallback;

/**
 * Passes a tap on the landscape room's view to its listener (which closes the chat input).
 */
public class TrackPanel extends BaseRoomView {

    public TrackPanel(Context context, View rootView, ClickCallback listener) {
        if (rootView != null && listener != null) {
            rootView.setOnClickListener(v -> listener.onClick());
        }
    }
}
