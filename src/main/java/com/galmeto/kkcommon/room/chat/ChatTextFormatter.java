package com.galmeto.kkcommon.room.chat;

import com.galmeto.kkcommon.room.chat.text.ChatTextUtils;

/**
 * Shortens names as {@link ChatTextUtils#ellipsize} does, through its shared formatter.
 */
public class ChatTextFormatter {

    public static final ChatTextFormatter formatter = new ChatTextFormatter();

    public String truncate(String text, int max) {
        return ChatTextUtils.ellipsize(text, max);
    }
}
