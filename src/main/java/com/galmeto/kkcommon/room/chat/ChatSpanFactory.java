package com.galmeto.kkcommon.room.chat;

import android.content.Context;

/**
 * Builds the styled text of a chat message: its colour and its emoji images.
 */
public class ChatSpanFactory {
    private final Context context;

    private ChatSpanFactory(Context context) {
        this.context = context;
    }

    public static ChatSpanFactory from(Context context) {
        return new ChatSpanFactory(context);
    }

    public CharSequence build(String content, int color) {
        return EmojiParser.getInstance(context).parseText(content, color);
    }
}
