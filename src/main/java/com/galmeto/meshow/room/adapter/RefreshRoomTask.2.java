package com.galmeto.meshow.room.adapter;

class RefreshRoomTask implements Runnable {
    final RoomServiceCallback callback;

    RefreshRoomTask(RoomServiceCallback roomServiceCallback) {
        this.callback = roomServiceCallback;
    }

    @Override
    public void run() {
        AbstractVertRoomFragment f = callback.fragment;
        // The VIP invite dialog appears only once room info exists; before that this run does
        // nothing.
        if (f.roomInfo != null) {
            f.showVipInviteDialog();
        }
    }
}
