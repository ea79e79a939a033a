/*
 * Cancel button of the end-mic dialog that EndMicDialogTask shows: it dismisses the dialog stored
 * on the fragment, if one is set.
 */
package com.galmeto.meshow.room.fragment2;

import android.content.DialogInterface;

import com.galmeto.kkcommon.util.EventReporter;

class EndMicCancelListener implements  DialogInterface.OnClickListener {
    final EndMicDialogTask owner;

    EndMicCancelListener(EndMicDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.fragment.endMicDialog != null) {
            owner.fragment.endMicDialog.dismiss();
        }

        // The click is reported even when no dialog was stored.
        EventReporter.reportClick("318", "31801");
    }
}
