/*
 * Handles the cancel button of the clear-all-music confirmation dialog by closing the dialog and
 * recording a cancel-click analytics event.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.DialogInterface;

import com.galmeto.kkcommon.util.EventReporter;

/**
 * 一键删除取消监听事件
 *
 */
class ClearAllCancelListener implements DialogInterface.OnClickListener {
    ClearAllCancelListener(VoicePartyBgmPop pop) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EventReporter.reportEvent("delete_allMusic_alertView", "cancel_click");
    }
}
