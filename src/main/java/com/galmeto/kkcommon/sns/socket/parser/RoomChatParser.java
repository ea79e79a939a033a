/*
 * Turns one room chat JSON message into typed fields: the constructor hands the JSON object to
 * BaseParser, parse copies each key into a field through the base read helpers, and the getters
 * return what parse last stored.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A chat line of the room: its text, sender, receiver and kind (3 is a private line).
 */
public class RoomChatParser extends BaseParser {

    private String content;
    private RoomMember fromUser;
    private RoomMember toUser;
    private int chatType;
    private long roomId;
    private boolean fromGreatAnchor;

    public RoomChatParser(JSONObject jo) {
        super(jo);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RoomMember getFromUser() {
        return fromUser;
    }

    public RoomMember getToUser() {
        return toUser;
    }

    public int getChatType() {
        return chatType;
    }

    public long getRoomId() {
        return roomId;
    }

    public boolean isFromGreatAnchor() {
        return fromGreatAnchor;
    }

    /**
     * The tag of the socket message this line came in.
     */
    public int getMsgTag() {
        // Works on the raw JSON held by the base class, so its result does not depend on parse
        // having run.
        return getMsgTag(json);
    }

    /**
     * Reads six keys into the fields; calling it again re-reads the same JSON and overwrites any
     * text set through setContent.
     */
    public void parse() {
        content = readString("content");
        fromUser = readMember("fromUser");
        toUser = readMember("toUser");
        chatType = readInt("chatType");
        roomId = readLong("roomId");
        fromGreatAnchor = readBoolean("fromGreatAnchor");
    }
}
