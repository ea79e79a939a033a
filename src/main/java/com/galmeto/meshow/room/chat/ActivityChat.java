/*
 * Builds one chat row from a room activity: the title in the system colour, then the content in
 * the text colour, then a see-more link. Tapping the link passes this row to the listener set
 * through setLinkListener.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.parser.RoomActivityParser;

/**
 * A row of an activity of the room: its title and text, with its link.
 */
public class ActivityChat extends ChatMessage<ActivityChat> implements ChatMessage.LinkItem {
	public final String link;
	private OnChatClickListener linkListener;

	public ActivityChat(Context context, RoomActivityParser activity) {
		this.link = activity.getLink();
		if (activity.getTitle() != null) {
			appendText(activity.getTitle() + " ", SYSTEM_COLOR);
		}
		if (activity.getContent() != null) {
			appendText(activity.getContent(), TEXT_COLOR);
		}
		// With a null or empty link no tappable text is added, so onLinkClick can never run for
		// this row.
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
		// A tap before any listener is set, or after it is set to null, is ignored.
		if (linkListener != null) {
			linkListener.onChatClick(this);
		}
	}
}
