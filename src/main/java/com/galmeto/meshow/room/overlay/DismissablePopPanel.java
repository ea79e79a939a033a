/*
 * RoomGiftPopup variant whose gift popup is an EmptyHintPop; that popup is closed when the screen
 * switches back to portrait.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.meshow.room.poplayout.EmptyHintPop;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;

public class DismissablePopPanel extends RoomGiftPopup {

    public DismissablePopPanel(Context context, View rootView, PkPropsController okHttpAnchor, PopupLayer popupLayer, Dialog waitingDialog,
                               long roomId,int roomType, RoomController roomController) {
        super(context, rootView, okHttpAnchor, popupLayer, waitingDialog, roomId, roomType, roomController);
    }

    @Override
    protected GiftPopLayout createGiftPop() {
        // Built on the popup layer's root view, so it shows inside that layer.
        return new EmptyHintPop(context, popupManager.getRootView());
    }

    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        // Only on switching to portrait, and only when the layer is showing with the EmptyHintPop
        // as its current pop, is the layer dismissed; any other pop stays open.
        if (!landscape) {
            PopupLayer layer = popupManager;
            if (layer != null && layer.isShowing() && popupManager.getCurrentPop() instanceof EmptyHintPop) {
                popupManager.dismiss();
            }
        }
    }
}
