/*
 * Reads the target room id from the "roomId" key; roomId is 0 until parse has been called.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * The room to jump to.
 */
public class RoomJumpParser extends BaseParser {

    public long roomId;

    public RoomJumpParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        roomId = readLong("roomId");
    }
}
