/*
 * Runnable that RoomMicFragment.showEndMicConfirm posts; it shows the two-button end-mic dialog
 * and keeps it in fragment.endMicDialog so the cancel listener can dismiss it.
 */
package com.galmeto.meshow.room.fragment2;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

class EndMicDialogTask implements Runnable {
    final RoomMicFragment fragment;
    /**
     * Read by EndMicConfirmListener: true makes confirming close the room as well as stop the mic.
     */
    final boolean exitRoom;

    EndMicDialogTask(RoomMicFragment fragment, boolean exitRoom) {
        this.fragment = fragment;
        this.exitRoom = exitRoom;
    }

    @Override
    public void run() {
        fragment.endMicDialog = AppUtil.showDialogWithTwoButtons(
                fragment.getRoomActivity(),
                null,
                fragment.getString2(R.string.kk_meshow_mic_end_mic),
                fragment.getString2(R.string.kk_meshow_mic_end_mic_done),
                new EndMicConfirmListener(this),
                fragment.getString2(R.string.kk_meshow_mic_end_mic_cancel),
                new EndMicCancelListener(this),
                true);
    }
}
