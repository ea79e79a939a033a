package com.galmeto.meshow.room.chat;

import android.content.Context;

/**
 * A plain text row of the chat.
 */
public class TextChat extends ChatMessage<TextChat> {
	public TextChat(Context context, CharSequence text) {
		if (text != null) {
			content.append(text);
		}
	}
}
