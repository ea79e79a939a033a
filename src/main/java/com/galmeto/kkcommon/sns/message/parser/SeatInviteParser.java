/*
 * Reads the inviting user's id, nickname and portrait from same-named keys into public fields,
 * which keep their defaults (0 and null) until parse runs.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * An invite to a seat.
 */
public class SeatInviteParser extends BaseParser {

    public long userId;
    public String nickname;
    public String portrait;

    public SeatInviteParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        nickname = readString("nickname");
        portrait = readString("portrait");
    }
}
