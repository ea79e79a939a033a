package com.galmeto.kkcommon.room.chat.text;

/**
 * Shortens a name as {@link ChatTextUtils#ellipsize} does.
 */
public class NameFormatter {
    public static String ellipsize(String name, int max) {
        return ChatTextUtils.ellipsize(name, max);
    }
}
