package com.galmeto.meshow.room.chat;

import android.content.Context;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

/**
 * The row that asks the viewer to share the room; its button shares.
 */
public class ShareTipChat extends ChatMessage<ShareTipChat> implements ChatMessage.ActionButtonItem, ChatItem.ShareGuideItem {
	public ShareTipChat(Context context) {
		appendText(ResourceUtil.getString(R.string.kk_chat_share_tip), SYSTEM_COLOR);
	}

	@Override
	protected CharSequence getButtonText() {
		return ResourceUtil.getString(R.string.kk_chat_share_button);
	}
}
