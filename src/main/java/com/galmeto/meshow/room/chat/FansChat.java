package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.struct.RoomMember;

/**
 * The row of a user who joined the fans of the host.
 */
public class FansChat extends ChatMessage<FansChat> implements ChatMessage.UserMessage {
	public final RoomMember fan;

	/** joined: true when the user joined, false when the user renewed. */
	public FansChat(Context context, RoomMember fan, boolean joined) {
		this.fan = fan;
		if (fan != null) {
			appendName(fan.getNickName());
		}
		appendText(" " + ResourceUtil.getString(joined ? R.string.kk_chat_fans_join : R.string.kk_chat_fans_renew), TEXT_COLOR);
	}

	@Override
	public com.galmeto.meshow.struct.UserInfo getUser() {
		return fan;
	}
}
