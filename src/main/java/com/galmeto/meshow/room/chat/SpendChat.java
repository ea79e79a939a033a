/*
 * Builds the row for a spend by the viewer. The spend figures are kept in public final fields and
 * also formatted into the visible text, while getUser exposes the spender so the row works as a
 * user message.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.struct.RoomMember;

/**
 * The row of what the viewer spent in the room.
 */
public class SpendChat extends ChatMessage<SpendChat> implements ChatMessage.UserMessage {
	public final RoomMember spender;
	public final int spendType;
	public final int spendCount;
	public final long spendAmount;
	public final long spendTime;
	public final long spendRoomId;

	public SpendChat(Context context, RoomMember spender, int spendType, String spendText, int spendCount, long spendAmount, long spendTime, long spendRoomId, boolean self) {
		this.spender = spender;
		this.spendType = spendType;
		this.spendCount = spendCount;
		this.spendAmount = spendAmount;
		this.spendTime = spendTime;
		this.spendRoomId = spendRoomId;
		// spender must be non-null, since its nickname is read here.
		appendName(spender.getNickName());
		// A null spendText is passed as "", so the format never gets null. spendCount and
		// spendAmount fill its other two arguments, in that order.
		appendText(" " + ResourceUtil.getString(R.string.kk_chat_spend, spendText == null ? "" : spendText, spendCount, spendAmount), TEXT_COLOR);
	}

	@Override
	public com.galmeto.meshow.struct.UserInfo getUser() {
		return spender;
	}
}
