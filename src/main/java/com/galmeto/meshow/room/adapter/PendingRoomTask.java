/*
 * Holds back a wheel-gift user update until room info exists. execute posts a RoomInfoUpdateTask
 * to the fragment's handler and then removes this task from the fragment's pending list.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.meshow.room.parser.RoomUserParser;

class PendingRoomTask implements ExecutableTask {
    final RoomEventListener listener;
    final RoomUserParser user;

    PendingRoomTask(RoomEventListener listener, RoomUserParser user) {
        this.listener = listener;
        this.user = user;
    }

    @Override
    public void execute() {
        listener.fragment.mHandler.post(new RoomInfoUpdateTask(this));
        listener.fragment.mPendingTasks.remove(this);
    }
}
