package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The row that tells whether the subscription of the viewer to the room is on or off.
 */
public class SubscribeChat extends ChatMessage<SubscribeChat> {
	public final boolean opened;

	public SubscribeChat(Context context, boolean opened) {
		this.opened = opened;
		appendText(ResourceUtil.getString(opened ? R.string.kk_chat_subscribe_on : R.string.kk_chat_subscribe_off), SYSTEM_COLOR);
	}
}
