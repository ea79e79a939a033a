package com.galmeto.kkcommon.sns.message;

/**
 * The chat line a host says (StreamerSayHi); built as MessageFactory builds it.
 */
public class SocketMessageBuilder {

    public static String buildChatMessage(int type, long toUserId, String content, int rune, long runeId) {
        return MessageFactory.buildChatMessage(type, toUserId, content, rune, runeId);
    }
}
