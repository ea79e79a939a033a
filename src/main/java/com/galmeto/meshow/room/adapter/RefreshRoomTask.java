package com.galmeto.meshow.room.adapter;

class RefreshRoomTask implements Runnable {
    final RoomEventListener listener;

    RefreshRoomTask(RoomEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The VIP invite dialog appears only once room info exists. Otherwise the task does
        // nothing.
        if (listener.fragment.mRoomInfo != null) {
            listener.fragment.showVipInviteDialog();
        }
    }
}
