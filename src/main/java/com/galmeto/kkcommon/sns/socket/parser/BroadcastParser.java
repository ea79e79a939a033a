/*
 * Reads eight top-level fields of a broadcast message on parse, each with a getter; before parse
 * the getters return null or 0. Missing keys give 0 for ids and type and an empty string for text.
 * Sender and actor come as plain ids and names here, so no RoomMember is built.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A broadcast shown in the chat: who sent what about which room and actor, and its link.
 */
public class BroadcastParser extends BaseParser {

    private long senderId;
    private String senderName;
    private String content;
    private long roomId;
    private int type;
    private long actorId;
    private String actorName;
    private String link;

    public BroadcastParser(JSONObject jo) {
        super(jo);
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public long getActorId() {
        return actorId;
    }

    public String getActorName() {
        return actorName;
    }

    public String getLink() {
        return link;
    }

    /**
     * A call after clear resets every field, since the JSON is then an empty object.
     */
    public void parse() {
        senderId = readLong("senderId");
        senderName = readString("senderName");
        content = readString("content");
        roomId = readLong("roomId");
        type = readInt("type");
        actorId = readLong("actorId");
        actorName = readString("actorName");
        link = readString("link");
    }
}
