/*
 * Builds a row naming the user, then the star string formatted with giftCount. userId and roomId
 * are kept for readers of the row.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The row of a user who gave the host stars.
 */
public class StarChat extends ChatMessage<StarChat> {
	public final long userId;
	public final long roomId;

	public StarChat(Context context, long userId, String nickName, int giftCount, long roomId) {
		this.userId = userId;
		this.roomId = roomId;
		appendName(nickName);
		appendText(" " + ResourceUtil.getString(R.string.kk_chat_star, giftCount), TEXT_COLOR);
	}
}
