package com.galmeto.kkcommon.room.chat.text;

/**
 * Shortens names for the room's chat and panels.
 */
public class ChatTextUtils {

    /** text cut to max characters, with "..." where it was longer; null stays null. */
    public static String ellipsize(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }
}
