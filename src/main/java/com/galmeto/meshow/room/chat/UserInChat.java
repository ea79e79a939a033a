package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.struct.UserInfo;

/**
 * The chat row of a user coming into the room with an entrance text; a tap on the name goes to the
 * click listener.
 */
public class UserInChat extends ChatMessage<UserInChat> implements ChatMessage.UserMessage, ChatMessage.LinkItem {
	public final RoomMember user;
	private OnChatClickListener clickListener;

	public UserInChat(Context context, RoomMember user, String entrance) {
		this.user = user;
		appendLink(user.getNickName() == null ? "" : user.getNickName());
		appendText(" " + (entrance == null ? "" : entrance), TEXT_COLOR);
	}

	public void setClickListener(OnChatClickListener listener) {
		this.clickListener = listener;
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
		return user;
	}
}
