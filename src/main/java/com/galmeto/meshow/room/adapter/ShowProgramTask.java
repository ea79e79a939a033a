/*
 * Hands a program room-change message to the fragment's program dialog when the task runs. onTip
 * posts this task only after filtering out several room types.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;

class ShowProgramTask implements Runnable {
    final RoomEventListener listener;
    final ProgRoomChangeParser prog;

    ShowProgramTask(RoomEventListener listener, ProgRoomChangeParser prog) {
        this.listener = listener;
        this.prog = prog;
    }

    @Override
    public void run() {
        listener.fragment.showProgramDialog(prog);
    }
}
