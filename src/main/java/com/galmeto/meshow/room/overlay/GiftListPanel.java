/*
 * Gift panel that edits the recipient list held in the GiftSelection singleton, so every panel
 * sees the same list, and forwards member updates to a DelegatingPanelListener callback.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

public class GiftListPanel extends RoomGiftPopup {
    public GiftListPanel(Context context, View anchor, PkPropsController controller,
                         PopupLayer popupLayer, Dialog dialog, long roomId,
                         int giftType, RoomController roomController) {
        super(context, anchor, controller, popupLayer, dialog, roomId, giftType, roomController);
    }

    public void addToInfoList(RoomMember roomMember) {
        if (roomMember == null)
            return;

        // The list is created lazily on first add; contains relies on RoomMember equality to skip
        // duplicates.
        if (GiftSelection.getInstance().infoList ==null)
            GiftSelection.getInstance().infoList = new ArrayList<RoomMember>();

        if(!GiftSelection.getInstance().infoList.contains(roomMember)){
            GiftSelection.getInstance().infoList.add(roomMember);
        }
    }

    public void onMemberUpdate(RoomMember member) {
        if(member==null)
            return;

        // Updates about the signed-in user are ignored; a member with state2 equal to 2 reports
        // its user id through onRoomIdChanged when the callback supports it.
        if (member.getUserId() == CommonSetting.getInstance().getUserId())
            return;

        if (member.state2 == 2) {
            if (callback instanceof DelegatingPanelListener) {
                ((DelegatingPanelListener) callback).onRoomIdChanged(member.getUserId());
            }
        }
    }

    public void removeFromInfoList(long likedUserId) {
        // Ids of zero or below and the room's own id are never removed.
        if (likedUserId <= 0 || likedUserId == this.roomId)
            return;

        if (GiftSelection.getInstance().infoList == null || GiftSelection.getInstance().infoList.size() == 0)
            return;

        for (RoomMember member : GiftSelection.getInstance().infoList) {
            if (member == null)
                continue;

            if (member.getUserId() == likedUserId) {
                if (!member.isLucky)
                    GiftSelection.getInstance().infoList.remove(member);

                // Stopping after the first match keeps the for-each from stepping on after a
                // removal, which would throw ConcurrentModificationException; lucky members stay
                // listed.
                break;
            }
        }
    }
}
