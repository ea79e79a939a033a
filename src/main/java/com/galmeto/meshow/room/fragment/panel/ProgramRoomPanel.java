package com.galmeto.meshow.room.fragment.panel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.meshow.room.overlay.MicStateSource;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.struct.UserInfo;

/**
 * The bottom panel of a landscape programme room: a gift goes to the actor now on the stage, as
 * the mic source tells it.
 */
public class ProgramRoomPanel extends RoomPanel {

    private MicStateSource micSource;

    public ProgramRoomPanel(Context context, View rootView, PkPropsController callback, PopupLayer popupManager, Dialog dialog,
                            long roomId, int roomType, RoomController roomSender) {
        super(context, rootView, callback, popupManager, dialog, roomId, roomType, roomSender);
    }

    public void setMicSource(MicStateSource micSource) {
        this.micSource = micSource;
    }

    @Override
    public void sendGift(int num, long toUserId) {
        UserInfo onStage = micSource == null ? null : micSource.getMicInfo();
        super.sendGift(num, onStage != null ? onStage.getUserId() : toUserId);
    }
}
