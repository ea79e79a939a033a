package com.galmeto.meshow.room.chat;

import android.content.Context;

/**
 * A broadcast row: the text of a user sent to every room, with a link to the room it came from.
 */
public class BroadcastChat extends ChatMessage<BroadcastChat> implements ChatMessage.LinkItem {
	public final long senderId;
	public final long roomId;
	public final int type;
	public final long actorId;
	public final String link;
	private OnChatClickListener linkListener;

	public BroadcastChat(Context context, long senderId, String senderName, String text, long roomId, int type, long actorId, String actorName, String link) {
		this.senderId = senderId;
		this.roomId = roomId;
		this.type = type;
		this.actorId = actorId;
		this.link = link;
		appendName(senderName);
		appendText(": ", TEXT_COLOR);
		if (text != null) {
			appendText(text, TEXT_COLOR);
		}
		if (actorName != null) {
			appendLink(" @" + actorName);
		}
	}

	@Override
	public void setLinkListener(OnChatClickListener listener) {
		this.linkListener = listener;
	}

	@Override
	protected void onLinkClick() {
		if (linkListener != null) {
			linkListener.onChatClick(this);
		}
	}
}
