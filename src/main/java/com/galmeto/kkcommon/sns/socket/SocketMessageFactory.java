package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkcommon.sns.message.MessageBuilder;

/**
 * The messages a host's room sends on its socket when the live starts, stops or turns to audio
 * (see MessageBuilder for the form).
 */
public class SocketMessageFactory {

    /** The room's mode (ModeEvent). */
    static final int ROOM_MODE = 10010238;
    /** The room went live (onRoomLiveStarted). */
    static final int LIVE_START = 10010308;
    /** The live ended (onEnded). */
    static final int LIVE_END = 10010382;

    /** 1 while the host sends sound only. */
    public static String buildAudioModeMessage(boolean audioMode) {
        return MessageBuilder.build(ROOM_MODE, "roomId", MessageBuilder.roomId(), "audioMode", audioMode ? 1 : 0);
    }

    public static String buildStartLiveMessage(int liveType, int userKind, int roomSource) {
        return MessageBuilder.build(LIVE_START, "roomId", MessageBuilder.roomId(), "liveType", liveType,
                "userKind", userKind, "roomSource", roomSource);
    }

    public static String buildStopLiveMessage() {
        return MessageBuilder.build(LIVE_END, "roomId", MessageBuilder.roomId());
    }
}
