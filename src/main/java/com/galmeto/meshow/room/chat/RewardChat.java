package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The row of a user who won a reward in the room.
 */
public class RewardChat extends ChatMessage<RewardChat> {
	public final long userId;
	public final long roomId;

	public RewardChat(Context context, long userId, String nickName, String giftName, long roomId) {
		this.userId = userId;
		this.roomId = roomId;
		appendName(nickName);
		appendText(" " + ResourceUtil.getString(R.string.kk_chat_reward, giftName), TEXT_COLOR);
	}
}
