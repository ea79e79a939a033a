/*
 * Reads a gift notice into three public fields; parse must run first, because the constructor only
 * hands the JSON to BaseParser.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A gift notice: who sent which gift to userId.
 */
public class GiftNoticeParser extends BaseParser {

    public long userId;
    public String giftName;
    public String fromName;

    public GiftNoticeParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        giftName = readString("giftName");
        fromName = readString("fromName");
    }
}
