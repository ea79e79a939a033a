package com.galmeto.kkcommon.room.chat;

import com.galmeto.kkcommon.room.chat.text.ChatTextUtils;

/**
 * Shortens names as {@link ChatTextUtils#ellipsize} does; Companion is the same under the name
 * that the rank dialog uses.
 */
public class ChatTextUtil {

    public static final Companion Companion = new Companion();

    public static String limitLength(String text, int max) {
        return ChatTextUtils.ellipsize(text, max);
    }

    public static final class Companion {
        private Companion() {
        }

        public String ellipsize(String text, int max) {
            return ChatTextUtils.ellipsize(text, max);
        }
    }
}
