package com.galmeto.meshow.room.fragment.panel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.struct.RankUser;

import java.util.ArrayList;

/**
 * The bottom panel of a landscape guest (rank) room: the users of the room's rank list are the
 * ones a gift can go to.
 */
public class GuestRoomPanel extends RoomPanel {

    public GuestRoomPanel(Context context, View rootView, PkPropsController callback, PopupLayer popupManager, Dialog dialog,
                          long roomId, int roomType, RoomController roomSender) {
        super(context, rootView, callback, popupManager, dialog, roomId, roomType, roomSender);
    }

    /** The rank's users, in rank order, become the gift's receivers. */
    public void setRankList(ArrayList<RankUser> rankList) {
        GiftSelection.getInstance().infoList.clear();
        if (rankList == null) {
            return;
        }
        for (RankUser rankUser : rankList) {
            RoomMember member = new RoomMember(0, rankUser.name, rankUser.avatar);
            member.artistId = rankUser.artistId;
            GiftSelection.getInstance().infoList.add(member);
        }
    }
}
