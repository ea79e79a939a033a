/*
 * Turns a plain chat JSON message into its text, sender and receiver: the constructor passes the
 * JSON to BaseParser and parse fills the fields the getters return.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A plain chat line: its text, sender and receiver.
 */
public class SimpleChatParser extends BaseParser {

    private String content;
    private RoomMember fromUser;
    private RoomMember toUser;

    public SimpleChatParser(JSONObject jo) {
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

    /**
     * Re-reading with parse replaces any text set earlier through setContent, since content is
     * written again from the same JSON.
     */
    public void parse() {
        content = readString("content");
        fromUser = readMember("fromUser");
        toUser = readMember("toUser");
    }
}
