/*
 * Runs the confirmed removal of one block-list row, then dismisses the dialog.
 */
package com.galmeto.meshow.main.blacklist;

import android.content.DialogInterface;

import com.galmeto.kkcommon.struct.RoomNode;

class BlackRemoveListener implements DialogInterface.OnClickListener {

    final BlackListActivity activity;

    /**
     * The adapter position from the long press, not yet a data index.
     */
    final int position;

    BlackRemoveListener(BlackListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // The position is reduced by two before indexing the adapter's data, so position 2 maps to
        // the first data row.
        activity.mPresenter.removeBlack(((RoomNode) activity.adapter.getData().get(position - 2)).userId);
        d.dismiss();
    }
}
