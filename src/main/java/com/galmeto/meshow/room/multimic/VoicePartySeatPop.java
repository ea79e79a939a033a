/*
 * Gift popup for a voice-party seat that builds a UserInfoPop in place of the plain gift layout.
 * showPopupWith records the target member and two display flags. createGiftPop reads them when it
 * builds the pop, and an already built pop is rebound directly, so the state reaches the pop
 * whichever comes first. clearPopupUser dismisses the popup and forgets this state only when the
 * id matches the current member.
 */
package com.galmeto.meshow.room.multimic;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.poplayout.UserInfoPop;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;

public class VoicePartySeatPop extends RoomGiftPopup {

    private UserInfo pendingUser;
    private boolean showEmojiFlag;
    private boolean showInfoFlag;
    private UserInfoPop.UserActionListener popListener;

    public VoicePartySeatPop(Context context, View rootView, PkPropsController pkPropsController, PopupLayer popupLayer, Dialog parent, long roomId, int isLandScape, RoomController roomController) {
        super(context, rootView, pkPropsController, popupLayer, parent, roomId, isLandScape, roomController);
    }

    @Override
    protected GiftPopLayout createGiftPop() {
        // The pop takes whatever pendingUser and flags hold at this moment; with nothing set, it
        // is bound to null with both flags false.
        UserInfoPop pop = new UserInfoPop(context, popupManager.getRootView(), popupManager);
        pop.bindUser(pendingUser, showInfoFlag, showEmojiFlag);
        pop.setActionListener(popListener);
        return pop;
    }

    @Override
    public void onSwitch(boolean followed, long userId) {
        // Nothing is done before a pop exists.
        if (giftPop != null) {
            ((UserInfoPop)giftPop).setFollowVisible(followed);
        }
    }

    /**
     * Reaches an existing pop only at the next showPopupWith, and a new one in createGiftPop.
     */
    public void setPopListener(UserInfoPop.UserActionListener popListener) {
        this.popListener = popListener;
    }

    public void clearPopupUser(long memberId) {
        // Any other member's id leaves the popup and its state untouched.
        if(pendingUser != null && pendingUser.getUserId() == memberId) {
            if (popupManager != null) popupManager.dismiss();
            pendingUser = null;
            showInfoFlag = false;
            showEmojiFlag = false;
        }
    }

    public void setShowEmojiFlag(boolean showEmojiFlag) {
        // The flag is kept for the next createGiftPop, and a pop already built gets it through
        // setMuted.
        this.showEmojiFlag = showEmojiFlag;
        if(giftPop != null) {
            ((UserInfoPop)giftPop).setMuted(showEmojiFlag);
        }
    }

    /**
     * A null member still resets the state and rebinds an existing pop, but is not made the gift
     * target.
     */
    public void showPopupWith(RoomMember member, boolean showInfoFlag, boolean showEmojiFlag) {
        pendingUser = member;
        this.showInfoFlag = showInfoFlag;
        this.showEmojiFlag = showEmojiFlag;
        if(pendingUser != null) {
            addGiftToSendList(member);
        }
        // An open pop is rebound with the new member and flags. The listener is set again so that
        // one changed by setPopListener reaches it.
        if(giftPop != null) {
            ((UserInfoPop)giftPop).bindUser(pendingUser, showInfoFlag, showEmojiFlag);
            ((UserInfoPop)giftPop).setActionListener(popListener);
        }
    }
}
