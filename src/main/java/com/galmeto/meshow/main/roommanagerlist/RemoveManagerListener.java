/*
 * Confirm-button handler of the remove-manager dialog: turns the tapped list position into a user
 * id through the activity's adapter and asks the activity's presenter to remove that manager.
 */
package com.galmeto.meshow.main.roommanagerlist;

import android.content.DialogInterface;

class RemoveManagerListener implements DialogInterface.OnClickListener {

    final RoomManagerListActivity activity;
    final int position;

    RemoveManagerListener(RoomManagerListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Position 2 maps to data index 0; an index outside the data gives -1, so no request is
        // sent, yet the dialog is still dismissed.
        long userId = activity.adapter.getUserId(position - 2);
        if (userId > 0) {
            activity.mPresenter.removeManager(userId);
        }
        dialog.dismiss();
    }
}
