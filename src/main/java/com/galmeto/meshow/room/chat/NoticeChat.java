/*
 * Builds a notice chat row from an optional title, text and link. Taps on its see-more link go to
 * a listener that the chat panel sets afterwards through setLinkListener.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * A notice row of the room: its title and text, and a link to open when there is one.
 */
public class NoticeChat extends ChatMessage<NoticeChat> implements ChatMessage.LinkItem {
	public final int type;
	public final String title;
	public final String link;
	public final String extra;
	private OnChatClickListener linkListener;

	public NoticeChat(Context context, int type, String title, String link, String text, String extra) {
		this.type = type;
		this.title = title;
		this.link = link;
		this.extra = extra;
		// A null title or text is skipped rather than appended, so a notice may show only the
		// see-more link.
		if (title != null) {
			appendText(title + " ", SYSTEM_COLOR);
		}
		if (text != null) {
			appendText(text, TEXT_COLOR);
		}
		// An empty link counts as none, so no see-more link is added.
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
		// A tap before any listener is set does nothing.
		if (linkListener != null) {
			linkListener.onChatClick(this);
		}
	}
}
