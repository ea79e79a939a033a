package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.sns.message.MessageFactory;

/**
 * Chat, chat history and gift messages of a room (see MessageBuilder for the form).
 */
public class SocketMessageFormer {

    /** The chat lines said before the user came in (ChatListParser). */
    static final int CHAT_HISTORY = 10010264;
    /** A gift sent in the room (RoomStateEvent, onGiftSent). */
    static final int SEND_GIFT = 10010376;
    /** Whether a gift goes on the runway (RoomFlywayParser). */
    static final int RUNWAY = 50010102;

    public static String formatChat(int type, long toUserId, String content, int rune, long runeId) {
        return MessageFactory.buildChatMessage(type, toUserId, content, rune, runeId);
    }

    /** Up to count chat lines said before time. */
    public static String buildHistoryRequest(long time, int count) {
        return MessageBuilder.build(CHAT_HISTORY, "roomId", MessageBuilder.roomId(), "time", time, "count", count);
    }

    /**
     * count gifts giftId to receiver; isStockGift: from the user's stock (not paid for now);
     * isCombo: a repeat of the gift just sent; artistId: the room's actor.
     */
    public static String buildSendGift(int giftId, long receiver, int count, boolean isStockGift, boolean isCombo, long artistId) {
        return MessageBuilder.build(SEND_GIFT, "giftId", giftId, "receiverId", receiver, "count", count,
                "stock", isStockGift ? 1 : 0, "combo", isCombo ? 1 : 0, "actorId", artistId);
    }

    public static String buildRunwayCheck(long roomId, int giftId) {
        return MessageBuilder.build(RUNWAY, "roomId", roomId, "giftId", giftId);
    }
}
