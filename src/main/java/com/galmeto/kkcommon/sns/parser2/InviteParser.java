/*
 * Copies inviteId, userId and roomId from the wrapped JSON into public fields; a missing key
 * leaves that field at 0.
 */
package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

public class InviteParser extends BaseParser {
    public InviteParser(JSONObject jo) {
        super(jo);
    }
    public long inviteId;
    public long userId;
    public long roomId;

    public void parse() {
        inviteId = json.optLong("inviteId");
        userId = json.optLong("userId");
        roomId = json.optLong("roomId");
    }

    public void onRelease() {

    }
}
