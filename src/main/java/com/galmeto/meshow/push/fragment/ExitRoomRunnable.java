/*
 * When run, resets the fragment's live controller chat list height to ChatPanel.CHAT_LIST_HEIGHT.
 */
package com.galmeto.meshow.push.fragment;

import com.galmeto.meshow.room.overlay.ChatPanel;

class ExitRoomRunnable implements Runnable {
    final MeshowVertPushFragment fragment;

    ExitRoomRunnable(MeshowVertPushFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.liveController.setListHeight(ChatPanel.CHAT_LIST_HEIGHT);
    }
}
