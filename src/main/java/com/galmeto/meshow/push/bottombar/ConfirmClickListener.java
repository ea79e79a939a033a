package com.galmeto.meshow.push.bottombar;

import android.content.DialogInterface;

import com.galmeto.kkcommon.sns.message.RoomMessageFactory;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final HappyPkManager activity;


    ConfirmClickListener(HappyPkManager activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends a room message for the manager's room id through its room controller. The button
        // index is ignored.
        activity.roomController.onMessage(RoomMessageFactory.createRoomMessage(activity.userId));
    }
}
