/*
 * Shows the VIP invite dialog on the fragment the task was built for, but only if that fragment
 * holds room info when the task runs.
 */
package com.galmeto.meshow.room.adapter;

class RefreshRoomTask implements Runnable {
    final RoomEventListener listener;
    final RoomServiceCallback callback;

    RefreshRoomTask(RoomEventListener listener) {
        this.listener = listener;
        this.callback = null;
    }

    RefreshRoomTask(RoomServiceCallback roomServiceCallback) {
        this.listener = null;
        this.callback = roomServiceCallback;
    }

    @Override
    public void run() {
        // Each constructor sets exactly one of listener and callback. The listener branch returns,
        // so callback is read only when listener is null, and only then is its fragment's roomInfo
        // checked.
        if (listener != null) {
            if (listener.fragment.mRoomInfo != null) {
                listener.fragment.showVipInviteDialog();
            }
            return;
        }
        AbstractVertRoomFragment f = callback.fragment;
        if (f.roomInfo != null) {
            f.showVipInviteDialog();
        }
    }
}
