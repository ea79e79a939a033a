package com.galmeto.kkcommon.sns.message;

import com.galmeto.kkcommon.CommonSetting;

import org.json.JSONArray;

import java.util.List;

/**
 * Room messages of the gift panel and the host's mic.
 */
public class RoomMessageBuilder {

    /** Acknowledged by the server with no answer to read (RoomMessageHandler). */
    static final int ACKNOWLEDGED = 10010263;

    /** The gifts whose "new" marks the user has seen. */
    public static String buildRedIconRequest(List<Integer> giftIds) {
        return MessageBuilder.build(ACKNOWLEDGED, "giftIds", new JSONArray(giftIds));
    }

    /** The logged-in user's own mic, open. */
    public static String buildSelfMicMessage() {
        return MessageBuilder.build(MessageBuilder.MIC_STATE, "userId", CommonSetting.getInstance().getUserId(),
                "state", 1);
    }
}
