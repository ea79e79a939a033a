package com.galmeto.meshow.room.fragment2;

import android.content.DialogInterface;

import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.util.EventReporter;

/**
 * Confirm button of the end-mic dialog.
 */
class EndMicConfirmListener implements  DialogInterface.OnClickListener {
    final EndMicDialogTask owner;

    EndMicConfirmListener(EndMicDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The mic always stops. Only an exit request also ends the room, which requires
        // room to be a RoomStateController.
        owner.fragment.micController.stopMic();
        if (owner.exitRoom) {
            ((RoomStateController) owner.fragment.room).closeRoom();
        }
        EventReporter.reportClick("318", "31802");
    }
}
