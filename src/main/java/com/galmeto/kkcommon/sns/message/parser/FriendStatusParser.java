package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A friend's online state: the friend and whether they are online (1) or not.
 */
public class FriendStatusParser extends BaseParser {

    public long userId;
    public int state;

    public FriendStatusParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        state = readInt("state");
    }
}
