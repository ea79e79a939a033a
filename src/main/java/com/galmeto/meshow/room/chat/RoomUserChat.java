package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.parser.RoomUserParser;
import com.galmeto.meshow.struct.UserInfo;

/**
 * The chat row of a user event of the room (a follow, for one), from a RoomUserParser; a tap on
 * the name goes to the click listener.
 */
public class RoomUserChat extends ChatMessage<RoomUserChat> implements ChatMessage.UserMessage, ChatMessage.LinkItem {
	public final RoomUserParser parser;
	private OnChatClickListener clickListener;

	public RoomUserChat(RoomUserParser parser, OnChatClickListener clickListener) {
		this.parser = parser;
		this.clickListener = clickListener;
		RoomMember user = parser.getUser();
		appendLink(user == null || user.getNickName() == null ? "" : user.getNickName());
		appendText(" " + ResourceUtil.getString(R.string.kk_room_follow_success), SYSTEM_COLOR);
	}

	/** The chat panel's listener takes the taps when none was given. */
	@Override
	public void setLinkListener(OnChatClickListener listener) {
		if (clickListener == null) {
			clickListener = listener;
		}
	}

	@Override
	protected void onLinkClick() {
		if (clickListener != null) {
			clickListener.onChatClick(this);
		}
	}

	@Override
	public UserInfo getUser() {
		return parser.getUser();
	}
}
