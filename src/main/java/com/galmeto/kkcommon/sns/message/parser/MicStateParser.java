/*
 * Pairs a user id with that user's mic state, both read from same-named keys; the fields keep
 * their defaults before parse.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A user's mic state.
 */
public class MicStateParser extends BaseParser {

    public long userId;
    public int state;

    public MicStateParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        state = readInt("state");
    }
}
