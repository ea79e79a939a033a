package com.galmeto.kkcommon.room.chat;

import android.content.Context;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the plain text of a chat message for places that show no images, such as a
 * notification: each known emoji token becomes "[emoji]".
 */
public class ChatContentParser {
    private static final Pattern TOKEN = Pattern.compile("\\[([^\\[\\]]+)\\]");
    private static Set<String> emojiNames;

    /** Reads the emoji names; parse keeps every token until this ran. */
    public static synchronized void init(Context context) {
        if (emojiNames == null) {
            emojiNames = EmojiParser.getInstance(context).getEmojiNames();
        }
    }

    public static synchronized String parse(String content) {
        if (content == null) {
            return "";
        }
        if (emojiNames == null || emojiNames.isEmpty()) {
            return content;
        }
        Matcher matcher = TOKEN.matcher(content);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String replacement = emojiNames.contains(matcher.group(1)) ? "[emoji]" : matcher.group();
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
