/*
 * Handles the retry button of the network-error dialog. It logs a reconnect event, then, if the
 * network type reads 0, shows a fresh error dialog and stores it in the fragment's netErrorDialog
 * field; otherwise it asks the room activity to reconnect.
 */
package com.galmeto.meshow.push.fragment;

import android.content.DialogInterface;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.push.R;

class ReconnectClickListener implements AppUtil.RetryClickListener {
    final BasePushFragment fragment;

    ReconnectClickListener(BasePushFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventReporter.reportEvent("room_neterror_page", "Reconnect");
        if (AppUtil.getNetworkType(fragment.getRoomActivity()) == 0) {
            fragment.netErrorDialog = AppUtil.showErrorDialog(fragment.getRoomActivity(), R.string.kk_room_force_exit_1);
        } else {
            fragment.getRoomActivity().reconnect();
        }
    }
}
