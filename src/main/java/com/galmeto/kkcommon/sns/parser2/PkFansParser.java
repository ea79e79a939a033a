/*
 * Reads pkId and pkUserId from the top level. When a "newFansInfo" field is present, its JSON text
 * is parsed into a PkFansInfo.
 */
package com.galmeto.kkcommon.sns.parser2;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.PkFansInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PkFansParser extends BaseParser {
    public PkFansParser(JSONObject jo) {
        super(jo);
    }

    public long pkId;
    public long pkUserId;
    public PkFansInfo newFansInfo;


    public void parse() {
        pkId = readLong("pkId");
        pkUserId = readLong("pkUserId");
        if (json.has("newFansInfo")) {
            String fansInfo = readString("newFansInfo");
            // newFansInfo stays null when the field is missing, empty, or its text fails to parse.
            if (!TextUtils.isEmpty(fansInfo)) {
                try {
                    JSONObject fInfo = NBSJSONObjectInstrumentation.init(fansInfo);
                    newFansInfo = new PkFansInfo();
                    newFansInfo.userId = fInfo.optLong("userId");
                    newFansInfo.nickname = fInfo.optString("nickname");
                    newFansInfo.portrait = fInfo.optString("portrait");
                    newFansInfo.richLevel = fInfo.optInt("richLevel");
                    // contribution and gender use getLong and getInt, so unlike the fields above
                    // they throw when absent. newFansInfo is already created by then, so it
                    // remains set but only partly filled.
                    newFansInfo.contribution = fInfo.getLong("contribution");
                    newFansInfo.gender = fInfo.getInt("gender");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    public void onRelease() {

    }
}
