package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A red packet sent in the room: sender, balance and gold count.
 */
public class RedPacketNumberParser extends BaseParser {

    public long sendUserId;
    public String userName;
    public long userBalance;
    public long goldCount;

    public RedPacketNumberParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        sendUserId = readLong("sendUserId");
        userName = readString("userName");
        userBalance = readLong("userBalance");
        goldCount = readLong("goldCount");
    }
}
