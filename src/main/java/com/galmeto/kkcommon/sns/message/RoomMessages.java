package com.galmeto.kkcommon.sns.message;

/**
 * The messages a host's room sends when the push starts (BaseKKPushFragment.onStartPushing).
 */
public class RoomMessages {

    /** The room went live (onRoomLiveStarted). */
    static final int LIVE_START = 10010308;
    /** The room's mode and state (ModeEvent). */
    static final int ROOM_STATE = 10010238;

    public static String buildStartPushMsg() {
        return MessageBuilder.build(LIVE_START, "roomId", MessageBuilder.roomId());
    }

    /** The push state: 1 while pushing. */
    public static String buildPushStateMsg() {
        return MessageBuilder.build(ROOM_STATE, "roomId", MessageBuilder.roomId(), "pushState", 1);
    }
}
