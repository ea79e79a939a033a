package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A seat application: who applied for whom, and its state.
 */
public class SeatApplyParser extends BaseParser {

    public long userId;
    public long targetId;
    public int state;

    public SeatApplyParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        targetId = readLong("targetId");
        state = readInt("state");
    }
}
