/*
 * RoomGiftPopup variant that shows an ArtistListLayout and fills the shared GiftSelection
 * recipient list from a rank list. syncGiftList(ArrayList) rebuilds that list from the ranked
 * artists and appends recent recipients from GiftComboPanel that are not already present. It then
 * asks the popup, on the main thread, to refresh its send hint. The UserInfo overload is
 * overridden to do nothing.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.room.poplayout.ArtistListLayout;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.struct.RankUser;

import java.util.ArrayList;

public class GiftPanel extends RoomGiftPopup {

    public GiftPanel(Context context, View anchorView, PkPropsController okHttpClient, PopupLayer popupLayer, Dialog
            progressDialog,long roomId, int roomType,RoomController roomController) {
        super(context, anchorView, okHttpClient, popupLayer, progressDialog, roomId, roomType,roomController);
    }

    @Override
    protected GiftPopLayout createGiftPop() {
        return new ArtistListLayout(context, popupManager.getRootView());
    }

    @Override
    protected void syncGiftList(UserInfo userInfo) {

    }

    public void syncGiftList(ArrayList<RankUser> rankList) {

        // The singleton list is cleared first, so members from an earlier sync or from any other
        // caller are dropped.
        GiftSelection.getInstance().infoList.clear();
        for (RankUser rankUser : rankList) {
            // Each rank entry becomes a member with id 0, so the added entries differ only by
            // artistId.
            RoomMember member = new RoomMember(0, rankUser.name, rankUser.avatar);
            member.artistId = rankUser.artistId;
            GiftSelection.getInstance().infoList.add(member);
        }

        for (RoomMember recentG : GiftComboPanel.recentGifts) {
            boolean isDuplicate = false;

            for (RoomMember recentGift : GiftSelection.getInstance().infoList) {
                // A recent entry is a duplicate only when both id and artistId match; for example,
                // a recent member with id 0 and artistId 7 is skipped after ranked artist 7 was
                // added.
                if (recentG.getId() == recentGift.getId() && recentG.artistId == recentGift.artistId) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                GiftSelection.getInstance().infoList.add(recentG);
            }
        }

        if (giftPop != null) {
            // Posted to the main looper, so the hint update runs on the UI thread whatever thread
            // calls this.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    giftPop.updateSendHint();
                }
            });
        }
    }

}
