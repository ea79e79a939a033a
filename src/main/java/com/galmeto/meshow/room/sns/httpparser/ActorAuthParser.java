package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.struct.ActorAuthInfo;

import org.json.JSONObject;

/**
 * The answer to ActorAuthRequest: whether the user may go live (hasAuth 1) and, when not, the
 * level needed (limitLevel). Returns the TagCode, -1 when the answer is not JSON or has none.
 */
public class ActorAuthParser extends ResponseParser {

    private ActorAuthInfo authInfo;

    public ActorAuthInfo getAuthInfo() {
        return authInfo;
    }

    @Override
    public long parse(String jsonStr) {
        long rc = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                rc = Long.parseLong(json.getString("TagCode"));
            }
            if (rc == 0) {
                authInfo = new ActorAuthInfo();
                authInfo.hasAuth = json.optInt("hasAuth");
                authInfo.limitLevel = json.optString("limitLevel", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }
}
