package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.struct.RoomMember;

/**
 * The row of what a user did to another (muted, kicked out): the node names it.
 */
public class LimitedChat extends ChatMessage<LimitedChat> {
	public final RoomMember sender;
	public final RoomMember target;
	public final int animationId;
	public final int planType;

	public LimitedChat(Context context, RoomMember sender, RoomMember target, String node, int animationId, int planType) {
		this.sender = sender;
		this.target = target;
		this.animationId = animationId;
		this.planType = planType;
		appendName(sender.getNickName());
		appendText(" " + (node == null ? "" : node) + " ", SYSTEM_COLOR);
		appendName(target.getNickName());
	}
}
