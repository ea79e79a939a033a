package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The row that asks the viewer to follow the host; its button follows. refresh() takes it back
 * once the viewer follows.
 */
public class FollowTipChat extends ChatMessage<FollowTipChat> implements ChatMessage.ActionButtonItem, ChatItem.FollowGuideItem {
	public final long userId;
	public final long roomId;
	private boolean followed;

	public FollowTipChat(Context context, long userId, long roomId, OnChatClickListener listener) {
		// The chat panel hands the taps of the follow button to the listener (ActionButtonItem).
		this.userId = userId;
		this.roomId = roomId;
		appendText(ResourceUtil.getString(R.string.kk_chat_follow_tip), SYSTEM_COLOR);
	}

	/** The viewer now follows the host: the row says so instead of asking. */
	public void refresh() {
		if (followed) {
			return;
		}
		followed = true;
		content.clear();
		content.clearSpans();
		appendText(ResourceUtil.getString(R.string.kk_chat_follow_done), SYSTEM_COLOR);
	}

	/** The viewer followed the host from elsewhere: the row stops asking (as refresh). */
	public void dismiss() {
		refresh();
	}

	/** The follow button, until the viewer follows. */
	@Override
	protected CharSequence getButtonText() {
		return followed ? null : ResourceUtil.getString(R.string.kk_chat_follow_button);
	}
}
