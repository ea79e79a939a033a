package com.galmeto.kkcommon.sns.handler;

import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.sns.message.MessageFactory;

/**
 * The room-management, emoticon and PK messages of the vertical room (see MessageBuilder for the
 * form; MessageFactory builds the same messages for the other rooms).
 */
public class RoomMessageText {

    /** A user no longer a room manager (onFlag false). */
    static final int REMOVE_ADMIN = 10010235;
    /** The emoticon list (SessionListParser). */
    static final int EMOTICON_LIST = 10010375;
    /** An invitation accepted (onPkInviteAccepted). */
    static final int PK_ACCEPT = 10010534;
    /** The answer to a PK invitation (onPkRequestResponse). */
    static final int PK_REPLY = 10010411;
    /** The PK's state. */
    static final int PK_STATE = 10010538;

    public static String buildBanMessage(long userId, long minutes) {
        return MessageFactory.buildMuteMessage(userId, minutes);
    }

    public static String buildManagerAddMessage(long userId) {
        return MessageFactory.buildSetAdminMessage(userId);
    }

    public static String buildManagerRemoveMessage(long userId) {
        return MessageBuilder.build(REMOVE_ADMIN, "userId", userId);
    }

    public static String buildKickMessage(long userId) {
        return MessageFactory.buildKickMessage(userId);
    }

    public static String buildEmoticonRefreshMessage() {
        return MessageBuilder.build(EMOTICON_LIST, "roomId", MessageBuilder.roomId());
    }

    public static String buildPkAcceptMessage(int pkId, int acceptType) {
        return MessageBuilder.build(PK_ACCEPT, "pkId", pkId, "acceptType", acceptType);
    }

    public static String buildPkStateMessage(int type, int status) {
        return MessageBuilder.build(PK_STATE, "type", type, "state", status);
    }

    public static String buildPkRefuseMessage(int pkId, int pkType) {
        return MessageBuilder.build(PK_REPLY, "pkId", pkId, "pkType", pkType, "accept", 0);
    }
}
