/*
 * Reads the audience count from the wrapped JSON. getUserCount() returns 0 before parse() runs or
 * when "userCount" is absent.
 */
package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

public class AudienceCountParser extends BaseParser {

    private int userCount;

    public AudienceCountParser(JSONObject jo) {
        super(jo);
    }

    public int getUserCount() {
        return userCount;
    }

    public void parse() {
        userCount = json.optInt("userCount");
        int guestCount = json.optInt("guestCount");
    }

}
