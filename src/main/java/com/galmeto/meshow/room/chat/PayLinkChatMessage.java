/*
 * Chat line showing the pay-link text from the app config in the shared chat color, and exposing a
 * fixed link with type 1 through LinkMessage.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;

public class PayLinkChatMessage extends SpannableChatMessage implements IChatMessage.LinkMessage {

	public PayLinkChatMessage(Context ctx) {
		// Passes no emotion listener, which this class's buildContent does not use.
		super(ctx, null);
	}

	@Override
	public String getLink() {
		return "http://www.liveroom.example/payFromRoom";
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	protected void buildContent(Context ctx, OnEmoSelectListener listener, SpannableStringBuilder contentBuilder) {
		contentBuilder.append(LocalSettings.getInstance().getAppConfig().getPayLinkText());
		ctx.getString(R.string.kk_room_user_in_msg_payment_link);
		// The color span is set after appending, so it covers the whole config text.
		contentBuilder.setSpan(new ForegroundColorSpan(IChatMessage.TEXT_COLOR), 0,
				contentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
