/*
 * Builds a push address, a redirect flag and a CDN type from a response whose TagCode is 0, and
 * keeps them for the getters. Each field is set only when its key is present, so a missing key
 * leaves the value from an earlier parse.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class RoomPushUrlParser extends ResponseParser {

    private String pushUrl;//pushstream/pushcode
    private int redirect; // 是否要重定向
    private int cdnType;
    @Override
    public long parse(String messageString) {
        Logger.logWarning("TEST", "RoomRePushUrlParser ****  jsonStr = " + messageString);
        long ret = -1;

        try {

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(messageString);
            if (jsonObject.has("TagCode")) {
                String retString = jsonObject.getString("TagCode");
                if (retString != null)
                    ret = Long.parseLong(retString);
                // A non-zero code returns at once and leaves all three fields untouched.
                if (ret != 0) {
                    if (jsonObject.has("errorMsg"))
                        jsonObject.getString("errorMsg");
                    return ret;
                }
                if (jsonObject.has("pushStream")){
                    // The address is pushStream and pushCode joined by a slash, so "live" and
                    // "abc" give "live/abc".
                    pushUrl = jsonObject.getString("pushStream") + "/";
                }
                if (jsonObject.has("pushCode")){
                    pushUrl += jsonObject.getString("pushCode");
                }
                if (jsonObject.has("redirect")){
                    // getInt throws when the value is not a number. The catch then returns 0, with
                    // only the fields read before it updated.
                    redirect = jsonObject.getInt("redirect");
                }
                if (jsonObject.has("cdnType")){
                    cdnType = jsonObject.getInt("cdnType");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getCdnType() {
        return cdnType;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public int getRedirect() {
        return redirect;
    }
}
