package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * Copies a user's id, nickname, rich level, portrait, barrage text and gender from the wrapped
 * JSON into public fields when parse() runs; until then they hold Java defaults.
 */
public class UserInfoParser extends BaseParser {

    public long userId;
    public String nickname;
    public int richLevel;
    public String portrait;
    public String barrage;
    public int gender;

    public UserInfoParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        nickname = readString("nickname");
        richLevel = readInt("richLevel");
        portrait = readString("portrait");
        barrage = readString("barrage");
        gender = readInt("gender");
    }
}
