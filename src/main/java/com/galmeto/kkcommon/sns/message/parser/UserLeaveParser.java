/*
 * Reads the id of the user who left the room from "userId"; userId is 0 until parse.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A user who left the room.
 */
public class UserLeaveParser extends BaseParser {

    public long userId;

    public UserLeaveParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
    }
}
