/*
 * Gift-panel controller that keeps the shared GiftSelection in step with the user the panel
 * targets. When the panel hides, or onAction picks a user, non-pending gifts are removed, an
 * unlocked current selection is passed to copyGiftInfo with that user, and a RoomMember built from
 * the user's session start, province and street is added to the shared list once. Gift-list syncs
 * use the provider's mic info instead of their argument.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.sns.message.MessageHelper;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.poplayout.ResetGiftCountPop;

/**
 * 房间礼物面板控制
 */
public class RoomPopController extends RoomGiftPopup implements RoomEventView.ActionPanelListener {

    /**
     * Source of the gift target. While null, syncGiftList does nothing.
     */
    MicStateSource provider;

    public RoomPopController(Context context, View view, PkPropsController giftActionTextRule, PopupLayer popupLayer, Dialog roomBlockPop, long roomId, int roomFlag, RoomController roomInfo) {
        super(context, view, giftActionTextRule, popupLayer, roomBlockPop, roomId, roomFlag, roomInfo);
    }

    @Override
    public void onHide() {
        super.onHide();
        removeNonPendingGifts();
        // In onHide the target user is the inherited roomInfo; a locked selection is never copied.
        if(roomInfo != null && GiftSelection.getInstance().selectedInfo != null && !GiftSelection.getInstance().selectedInfo.isLocked ) {
            copyGiftInfo(GiftSelection.getInstance().selectedInfo, roomInfo);
        }

        if (roomInfo != null) {
            RoomMember member = new RoomMember(roomInfo.getSessionStart() , roomInfo.getProvince() , roomInfo.getStreet());
            // contains relies on RoomMember equality, so an equal member is not added a second
            // time.
            if(!GiftSelection.getInstance().infoList.contains(member)) {
                GiftSelection.getInstance().infoList.add(member);
            }
        }
    }

    @Override
    protected GiftPopLayout createGiftPop() {
        // Supplies ResetGiftCountPop as the gift panel, placed in the popup layer's parent view.
        return new ResetGiftCountPop(context, popupManager.getParentView());
    }

    /**
     * 设置用户信息数据源
     */
    public void setProvider(MicStateSource provider) {
        this.provider = provider;
    }

    @Override
    public void onGiftPanelHide() {
        super.onGiftPanelHide();
    }

    @Override
    protected void syncGiftList(UserInfo micInfo) {
        // The micInfo argument is ignored; the provider's current mic info is what gets synced.
        if(provider != null && provider.getMicInfo() != null){
            super.syncGiftList(provider.getMicInfo());
        }
    }


    @Override
    protected void onPlayGift(int service) {
        // The nickname is set on the panel before the base class plays the gift: the play makes a
        // new panel and names the gift's target on it (the first play finds no panel yet).
        String nickname = MessageHelper.getNickname();
        if (giftPop != null)
            giftPop.setNickname(nickname);
        super.onPlayGift(service);
    }


    @Override
    public void onAction(UserInfo info) {
        removeNonPendingGifts();
        // A null user still clears non-pending gifts but leaves the selection and member list
        // alone.
        if(info != null) {

            // Like onHide, this checks selectedInfo for null.
            if(GiftSelection.getInstance().selectedInfo != null && !GiftSelection.getInstance().selectedInfo.isLocked) {
                copyGiftInfo(GiftSelection.getInstance().selectedInfo, info);
            }

            RoomMember member = new RoomMember(info.getSessionStart() , info.getProvince() , info.getStreet());
            if(!GiftSelection.getInstance().infoList.contains(member)) {
                GiftSelection.getInstance().infoList.add(member);
            }
        }
    }

}
