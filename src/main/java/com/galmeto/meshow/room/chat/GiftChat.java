/*
 * Builds the chat row for a sent gift. The constructor keeps the gift facts in public final fields
 * for later readers, and in the same pass writes the visible text through the inherited append
 * helpers.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.struct.SendGift;

/**
 * The chat row of a gift sent in the room.
 */
public class GiftChat extends ChatMessage<GiftChat> {
	public final long mysteryId;
	public final String guardName;
	public final SendGift gift;
	public final boolean animation;
	public final boolean mysteryHit;
	public final boolean danmu;

	public GiftChat(Context context, long mysteryId, String guardName, SendGift gift, boolean animation, boolean mysteryHit, boolean danmu) {
		this.mysteryId = mysteryId;
		this.guardName = guardName;
		this.gift = gift;
		this.animation = animation;
		this.mysteryHit = mysteryHit;
		this.danmu = danmu;
		// Without a guard name, the row starts straight with the sent text, with no leading name
		// or space.
		if (guardName != null) {
			appendName(guardName);
			appendText(" ", TEXT_COLOR);
		}
		appendText(ResourceUtil.getString(R.string.kk_chat_gift_sent), TEXT_COLOR);
	}
}
