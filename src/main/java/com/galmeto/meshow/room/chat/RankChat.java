package com.galmeto.meshow.room.chat;

import android.content.Context;

/**
 * The rank row of a user: the title and the detail of the ranking.
 */
public class RankChat extends ChatMessage<RankChat> {
	public final long userId;
	public final long roomId;

	public RankChat(Context context, long userId, String nickName, String title, String detail, long roomId) {
		this.userId = userId;
		this.roomId = roomId;
		appendName(nickName);
		if (title != null) {
			appendText(" " + title, SYSTEM_COLOR);
		}
		if (detail != null) {
			appendText(" " + detail, TEXT_COLOR);
		}
	}
}
