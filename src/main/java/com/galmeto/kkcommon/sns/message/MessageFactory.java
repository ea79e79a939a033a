package com.galmeto.kkcommon.sns.message;

/**
 * Builds the chat, room-management and PK messages a room sends on its socket (see
 * MessageBuilder: a request carries the MsgTag of the answer that RoomMessageHandler reads).
 */
public class MessageFactory {

    /** A chat line (EmoticonEvent, ChatListParser). */
    static final int CHAT = 10010209;
    /** A user put out of the room. */
    static final int KICK = 10010223;
    /** A user kept from speaking for some minutes. */
    static final int MUTE = 10010224;
    /** A user made a room manager (onFlag true). */
    static final int SET_ADMIN = 10010234;
    /** The PK starting (onPkStarted). */
    static final int PK_START = 10010206;
    /** A PK's fans (PkFansParser). */
    static final int PK_FANS = 10010400;
    /** The answer to a PK invitation (PkInviteParser, onPkRequestResponse). */
    static final int PK_REPLY = 10010411;
    /** A date with a user on a seat (PairInfoParser). */
    static final int PAIR = 10010436;
    /** The PK's info (PkInfoParser). */
    static final int PK_INFO = 10010509;
    /** The PK's scores (GroupPkParser). */
    static final int PK_SCORE = 10010510;
    /** The PK closed before its end (onPkClosed, "pkId"). */
    static final int PK_CLOSE = 10010511;
    /** A PK invitation (PkInviteParser, onPkInviteReceived). */
    static final int PK_INVITE = 10010530;
    /** An invitation taken back (onInviteCancelled, "inviteId"). */
    static final int PK_INVITE_CANCEL = 10010532;
    /** An invitation accepted (onPkInviteAccepted). */
    static final int PK_INVITE_ACCEPT = 10010534;
    /** The PK's state ("pkId", "state"). */
    static final int PK_STATE = 10010538;

    /** A PK of three hosts. */
    static final int PK_TYPE_THREE = 3;

    /**
     * A chat line: its type (0 a plain line), the user it is said to (-1: everyone), the text, and
     * whether it shows a rune (1) with that rune's id.
     */
    public static String buildChatMessage(int type, long toUserId, String content, int rune, long runeId) {
        return MessageBuilder.build(CHAT, "type", type, "toUserId", toUserId, "content", content,
                "rune", rune, "runeId", runeId);
    }

    public static String buildKickMessage(long userId) {
        return MessageBuilder.build(KICK, "userId", userId);
    }

    /** Keeps the user from speaking for the minutes given. */
    public static String buildMuteMessage(long userId, long minutes) {
        return MessageBuilder.build(MUTE, "userId", userId, "minutes", minutes);
    }

    public static String buildSetAdminMessage(long userId) {
        return MessageBuilder.build(SET_ADMIN, "userId", userId);
    }

    /** The own mic's state: 0 closed, 1 open. */
    public static String micStateMessage(int state) {
        return MessageBuilder.build(MessageBuilder.MIC_STATE, "state", state);
    }

    /** Asks the user on a seat for a date. */
    public static String dateRequestMessage(long userId) {
        return MessageBuilder.build(PAIR, "userId", userId);
    }

    public static String createChatIntent(long userId) {
        return dateRequestMessage(userId);
    }

    public static String pkStartMessage() {
        return MessageBuilder.build(PK_START, "roomId", MessageBuilder.roomId());
    }

    public static String createPkStartMessage() {
        return pkStartMessage();
    }

    public static String pkInviteMsg(long userId) {
        return MessageBuilder.build(PK_INVITE, "userId", userId);
    }

    public static String acceptInviteMsg(long inviteId) {
        return MessageBuilder.build(PK_INVITE_ACCEPT, "inviteId", inviteId);
    }

    public static String rejectInviteMsg(long inviteId) {
        return MessageBuilder.build(PK_REPLY, "inviteId", inviteId, "accept", 0);
    }

    public static String cancelInviteMsg(long inviteId) {
        return MessageBuilder.build(PK_INVITE_CANCEL, "inviteId", inviteId);
    }

    public static String cancelThreePkMsg(long inviteId) {
        return MessageBuilder.build(PK_INVITE_CANCEL, "inviteId", inviteId, "pkType", PK_TYPE_THREE);
    }

    public static String threePkAcceptInviteMsg(long inviteId) {
        return MessageBuilder.build(PK_INVITE_ACCEPT, "inviteId", inviteId, "pkType", PK_TYPE_THREE);
    }

    public static String threePkRefuseInviteMsg(long inviteId) {
        return MessageBuilder.build(PK_REPLY, "inviteId", inviteId, "accept", 0, "pkType", PK_TYPE_THREE);
    }

    /** The host of a three-host PK is back in the room. */
    public static String threePkHostOnlineMsg(long beginTime, int roomSource) {
        return MessageBuilder.build(PK_STATE, "beginTime", beginTime, "roomSource", roomSource,
                "pkType", PK_TYPE_THREE);
    }

    public static String pkRoomInfoMsg(long roomId) {
        return MessageBuilder.build(PK_INFO, "roomId", roomId);
    }

    public static String userPkMsg(long roomId) {
        return MessageBuilder.build(PK_FANS, "roomId", roomId);
    }

    public static String pkSyncMsg() {
        return MessageBuilder.build(PK_SCORE, "roomId", MessageBuilder.roomId());
    }

    public static String earlyEndPkMsg(long pkId) {
        return MessageBuilder.build(PK_CLOSE, "pkId", pkId);
    }
}
