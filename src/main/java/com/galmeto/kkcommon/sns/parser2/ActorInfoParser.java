/*
 * Builds a UserInfo from the "actorInfo" field, which holds JSON text rather than a nested object,
 * so parse() parses that text a second time. actorInfo stays null when the field is missing or
 * empty, or when that text fails to parse.
 */
package com.galmeto.kkcommon.sns.parser2;

import android.text.TextUtils;

import com.galmeto.meshow.struct.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class ActorInfoParser extends BaseParser {

    public UserInfo actorInfo;

    public ActorInfoParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {

        // optString gives "" for a missing key, so this one check covers both absent and blank
        // values.
        String actorString = json.optString("actorInfo");
        if (TextUtils.isEmpty(actorString)) {
            return;
        }
        try {
            JSONObject actor = NBSJSONObjectInstrumentation.init(actorString);
            actorInfo = new UserInfo();
            actorInfo.setSessionStart(actor.optLong("userId"));
            actorInfo.setProvince(actor.optString("nickname"));
            String prefix = null;
            if (actor.has("pathPrefix")) {
                prefix = actor.optString("pathPrefix");
            }
            if (actor.has("portrait") && actor.optString("portrait") != null) {
                // A null or empty prefix falls back to the fixed host. Example: with no pathPrefix
                // and portrait "/a.jpg", the value is that host + "/a.jpg!128". The next step then
                // swaps "!128" for "!640" in every place it occurs.
                actorInfo.setStreet((TextUtils.isEmpty(prefix) ? "http://img.media.example" : prefix) + actor.optString("portrait") + "!128");
                if (actorInfo.getStreet() != null) {
                    actorInfo.setCompany(actorInfo.getStreet().replace("!128", "!640"));
                }
            }

            if (actor.has("poster_path_1280") && actor.optString("poster_path_1280") != null) {
                actorInfo.setRemark(actor.optString("poster_path_1280"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
