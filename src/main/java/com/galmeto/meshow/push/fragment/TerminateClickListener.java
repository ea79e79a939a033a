/*
 * Handles the terminate button of the network-error dialog by logging an event and calling
 * goFinish on the fragment's room activity, whatever button index is passed.
 */
package com.galmeto.meshow.push.fragment;

import android.content.DialogInterface;

import com.galmeto.kkcommon.util.EventReporter;

class TerminateClickListener implements DialogInterface.OnClickListener {
    final BasePushFragment fragment;

    TerminateClickListener(BasePushFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventReporter.reportEvent("room_neterror_page", "Terminate_show");
        fragment.getRoomActivity().goFinish();
    }
}
