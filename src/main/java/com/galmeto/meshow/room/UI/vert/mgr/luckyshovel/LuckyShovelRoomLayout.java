/*
 * Lucky shovel variant of the room gift popup that changes only two parts the base builds. The
 * gift pop shows a title only and is anchored to the popup manager's anchor view. The chat panel
 * is a LuckyShovelComboPanel, which receives the base's isSecondaryType() result.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.meshow.room.chat.GiftComboDispatcher;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.poplayout.TitleOnlyPopup;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;

public class LuckyShovelRoomLayout extends RoomGiftPopup {
    public LuckyShovelRoomLayout(Context context, View rootView, PkPropsController pkPropsController,
                                 PopupLayer popHelper, Dialog dialog, long roomId, int roomType,
                                 RoomController controller) {
        super(context, rootView, pkPropsController, popHelper, dialog, roomId, roomType, controller);
    }

    @Override
    protected GiftPopLayout createGiftPop() {
        return new TitleOnlyPopup(context, popupManager.getAnchorView());
    }

    /**
     * The panel is built with the same context and root view as the popup.
     */
    @Override
    public GiftComboDispatcher createChatPanel() {
        return new LuckyShovelComboPanel(context, rootView, isSecondaryType());
    }

}
