/*
 * A gift popup whose only change is the combo dispatcher it creates. The chat panel factory
 * returns a ComboTopMarginAdjuster built from the same context, root view and secondary flag.
 */
package com.galmeto.meshow.room.overlay2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.meshow.room.chat.GiftComboDispatcher;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;

public class ChatLayoutPanel extends RoomGiftPopup {

	public ChatLayoutPanel(Context context, View rootView, PkPropsController pkPropsController, PopupLayer layer, Dialog giftPlayDialog, long roomId, int isSecondary, RoomController controller){
		super(context, rootView, pkPropsController, layer, giftPlayDialog, roomId, isSecondary, controller);
	}

	@Override
	public GiftComboDispatcher createChatPanel() {
		return new ComboTopMarginAdjuster(context, rootView, isSecondaryType());
	}

}
