package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A PK invite, its answer or its countdown. userId is -1 when the message names no user.
 */
public class PkInviteParser extends BaseParser {

    public long userId;
    public long roomId;
    public String nickname;
    public String portrait;
    public int countdown;

    public PkInviteParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = json.optLong("userId", -1);
        roomId = readLong("roomId");
        nickname = json.has("nickname") ? readString("nickname") : null;
        portrait = readString("portrait");
        countdown = readInt("countdown");
    }
}
