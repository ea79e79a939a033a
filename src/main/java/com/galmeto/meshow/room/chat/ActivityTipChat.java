package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The row that points the viewer to the activity of the room; type 1 for a running one, 0 for one
 * to come.
 */
public class ActivityTipChat extends ChatMessage<ActivityTipChat> implements ChatMessage.LinkItem {
	public final String link;
	public final int type;
	private OnChatClickListener linkListener;

	public ActivityTipChat(Context context, String link, int type) {
		this.link = link;
		this.type = type;
		appendText(ResourceUtil.getString(type == 1 ? R.string.kk_chat_activity_running : R.string.kk_chat_activity_coming) + " ", SYSTEM_COLOR);
		appendLink(ResourceUtil.getString(R.string.kk_chat_see_more));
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
