package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A gift's effect to play in the room (messages 10010216 to 10010218): the gift and its effect.
 */
public class GiftEffectParser extends BaseParser {
    private int giftId;
    private String effectUrl;

    public GiftEffectParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        giftId = readInt("giftId");
        effectUrl = readString("effectUrl");
    }

    public int getGiftId() {
        return giftId;
    }

    public String getEffectUrl() {
        return effectUrl;
    }
}
