/*
 * Reads the departed guest's id from the "userId" key; the field stays 0 until parse runs.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A guest who left the room.
 */
public class GuestLeaveParser extends BaseParser {

    public long userId;

    public GuestLeaveParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
    }
}
