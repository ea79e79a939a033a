/*
 * Reads the gift id and name from a socket message on parse; they stay 0 and null until then, and
 * missing keys give 0 and an empty string.
 */
package com.galmeto.kkcommon.sns.parser2;

import android.content.Context;

import org.json.JSONObject;

/**
 * A link opened or closed (tags 10010267 and 10010268) and the gift it names.
 */
public class GiftEvent extends BaseParser {

    protected Context context;

    private int giftId;
    private String giftName;

    public GiftEvent(JSONObject jo, Context context) {
        super(jo);
        this.context = context;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void parse() {
        giftId = readInt("giftId");
        giftName = readString("giftName");
    }
}
