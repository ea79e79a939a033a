/*
 * Dialog button handler that closes the dialog and opens the payments screen for the stored
 * activity; it is used in the low coin balance prompt.
 */
package com.galmeto.meshow.treasure.view;

import android.content.DialogInterface;

import com.galmeto.kkcommon.util.AppUtil;

class TopUpClickListener implements DialogInterface.OnClickListener {

    final TreasureDetailActivity activity;

    TopUpClickListener(TreasureDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtil.openPayments(activity);
    }
}
