/*
 * Copies a spend message's fields on parse; seven are private with getters and four are public
 * fields without them. Every read is a plain top-level one, so a missing key gives 0, false or an
 * empty string, and nothing nested is read. Before parse each field holds its Java default.
 */
package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A user's spending shown in the chat: who spent what, how much and where.
 */
public class SpendMsgParser extends BaseParser {

    private long userId;
    private String nickName;
    private int richLevel;
    private boolean mystery;
    private int spendType;
    private String spendText;
    private int spendCount;
    /**
     * Read directly as fields; parse overwrites them on each call.
     */
    public int actorLevel;
    public long spendAmount;
    public long spendTime;
    public long spendRoomId;

    public SpendMsgParser(JSONObject jo) {
        super(jo);
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public boolean isMystery() {
        return mystery;
    }

    public int getSpendType() {
        return spendType;
    }

    public String getSpendText() {
        return spendText;
    }

    public int getSpendCount() {
        return spendCount;
    }

    public void parse() {
        userId = readLong("userId");
        // The key is nickName with a capital N, unlike the nickname key that toMember reads.
        nickName = readString("nickName");
        richLevel = readInt("richLevel");
        mystery = readBoolean("mystery");
        spendType = readInt("spendType");
        spendText = readString("spendText");
        spendCount = readInt("spendCount");
        actorLevel = readInt("actorLevel");
        spendAmount = readLong("spendAmount");
        spendTime = readLong("spendTime");
        spendRoomId = readLong("spendRoomId");
    }
}
