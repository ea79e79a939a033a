package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The welcome row of the room, shown when the viewer comes in.
 */
public class WelcomeChat extends ChatMessage<WelcomeChat> {
	public WelcomeChat(Context context) {
		appendText(ResourceUtil.getString(R.string.kk_chat_welcome), SYSTEM_COLOR);
	}
}
