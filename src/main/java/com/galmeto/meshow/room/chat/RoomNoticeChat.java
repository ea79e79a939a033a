/*
 * Builds the chat row for the notice the host set, from RoomNotice.Data. The row is a fixed notice
 * label, then the content, then a see-more link when a link URL is present. Taps on that link go
 * to the listener given by setLinkListener.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.RoomNotice;

/**
 * The notice of the room that the host set, with its link when there is one.
 */
public class RoomNoticeChat extends ChatMessage<RoomNoticeChat> implements ChatMessage.LinkItem {
	public final String link;
	private OnChatClickListener linkListener;

	public RoomNoticeChat(Context context, RoomNotice.Data data) {
		this.link = data.getLinkUrl();
		appendText(ResourceUtil.getString(R.string.kk_chat_room_notice) + " ", SYSTEM_COLOR);
		// With null content, the row holds only the label.
		if (data.getContent() != null) {
			appendText(data.getContent(), TEXT_COLOR);
		}
		// An empty or null URL adds no see-more link.
		if (link != null && link.length() > 0) {
			appendLink(" " + ResourceUtil.getString(R.string.kk_chat_see_more));
		}
	}

	@Override
	public void setLinkListener(OnChatClickListener listener) {
		this.linkListener = listener;
	}

	@Override
	protected void onLinkClick() {
		// Taps are dropped until a listener is set.
		if (linkListener != null) {
			linkListener.onChatClick(this);
		}
	}
}
