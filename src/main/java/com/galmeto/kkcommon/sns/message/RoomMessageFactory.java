package com.galmeto.kkcommon.sns.message;

/**
 * The message that ends the punishment time of the room's PK (HappyPkManager's finish button).
 */
public class RoomMessageFactory {

    /** The punishment finished, for the room roomId (the PK's state, MessageFactory.PK_STATE). */
    public static String createRoomMessage(long roomId) {
        return MessageBuilder.build(MessageFactory.PK_STATE, "roomId", roomId, "state", 0);
    }
}
