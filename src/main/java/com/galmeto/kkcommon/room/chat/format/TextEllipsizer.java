package com.galmeto.kkcommon.room.chat.format;

import com.galmeto.kkcommon.room.chat.text.ChatTextUtils;

/**
 * Shortens a name as {@link ChatTextUtils#ellipsize} does.
 */
public class TextEllipsizer {
    public static String ellipsize(String name, int max) {
        return ChatTextUtils.ellipsize(name, max);
    }
}
