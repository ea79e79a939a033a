/*
 * Applies the count from a PendingRoomTask's user to both the fragment's room info and its bottom
 * panel index, so both show the same number.
 */
package com.galmeto.meshow.room.adapter;

class RoomInfoUpdateTask implements Runnable {

    final PendingRoomTask task;

    RoomInfoUpdateTask(PendingRoomTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.fragment.mRoomInfo.updateUserCount(task.user.getCount());
        task.listener.fragment.mBottomPanel.notifyIndex(task.user.getCount());
    }
}
