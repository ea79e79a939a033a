package com.galmeto.kkcommon.sns.message;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A gift win of tag 20020132: the winner, the gift, how often it hit and what it won.
 */
public class SocketEventHandler extends BaseParser {

    private long userId;
    public int giftId;
    public int hitTimes;
    private int winAmount;

    public SocketEventHandler(JSONObject jo) {
        super(jo);
    }

    public long getUserId() {
        return userId;
    }

    public int getWinAmount() {
        return winAmount;
    }

    public void parse() {
        userId = readLong("userId");
        giftId = readInt("giftId");
        hitTimes = readInt("hitTimes");
        winAmount = readInt("winAmount");
    }
}
