package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The row that asks the viewer to recharge; its button opens the recharge.
 */
public class RechargeTipChat extends ChatMessage<RechargeTipChat> implements ChatMessage.ConfirmButtonItem {
	public RechargeTipChat(Context context) {
		appendText(ResourceUtil.getString(R.string.kk_chat_recharge_tip), SYSTEM_COLOR);
	}

	@Override
	protected CharSequence getButtonText() {
		return ResourceUtil.getString(R.string.kk_chat_recharge_button);
	}
}
