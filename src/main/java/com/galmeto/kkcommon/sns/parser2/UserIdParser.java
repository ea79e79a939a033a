package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * Reads the "userId" long from the wrapped JSON into a public field on parse().
 */
public class UserIdParser extends BaseParser {

    public long userId;
    public UserIdParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");

    }



}
