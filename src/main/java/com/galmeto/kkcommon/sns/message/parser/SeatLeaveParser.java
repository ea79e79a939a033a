/*
 * Reads the id of the user who left a seat from "userId"; it stays 0 until parse runs.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A user who left a seat.
 */
public class SeatLeaveParser extends BaseParser {

    public long userId;

    public SeatLeaveParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
    }
}
