package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A gift that won: the winner, how it won, how often it hit and the amount.
 */
public class GiftWinEvent extends BaseParser {

    private long userId;
    public int winType;
    public int hitTimes;
    private long winAmount;

    public GiftWinEvent(JSONObject jo) {
        super(jo);
    }

    public long getUserId() {
        return userId;
    }

    public long getWinAmount() {
        return winAmount;
    }

    public void parse() {
        userId = readLong("userId");
        winType = readInt("winType");
        hitTimes = readInt("hitTimes");
        winAmount = readLong("winAmount");
    }
}
