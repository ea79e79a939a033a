/*
 * Reads the notice text and the id of the user it is for from "content" and "userId"; both fields
 * stay unset before parse.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A notice for a user of the room.
 */
public class RoomNoticeParser extends BaseParser {

    public long userId;
    public String content;

    public RoomNoticeParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        content = readString("content");
    }
}
