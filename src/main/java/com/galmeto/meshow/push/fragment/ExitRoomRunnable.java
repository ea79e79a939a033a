package com.galmeto.meshow.push.fragment;

import com.galmeto.meshow.room.overlay.ChatPanel;

class ExitRoomRunnable implements Runnable {
    final MeshowVertPushFragment f;

    ExitRoomRunnable(MeshowVertPushFragment f) {
        this.f = f;
    }

    /**
     * Sets the live controller's chat height to ChatPanel.CHAT_LIST_HEIGHT.
     */
    @Override
    public void run() {
        f.liveController.setListHeight(ChatPanel.CHAT_LIST_HEIGHT);
    }
}
