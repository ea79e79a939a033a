/*
 * Reads a JSON response carrying a TagCode plus appId and channelId strings, unscrambles each
 * string with a fixed character swap, and keeps them for the getters. parse returns the numeric
 * TagCode, or -1 when the key is absent or parsing fails. The two ids are stored whatever the
 * TagCode value is, including when the TagCode key is missing.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class ChannelIdParser extends ResponseParser {
    private String channelId;
    private String appId;

    // Swaps chars 4<->7 and 3<->9; strings shorter than 10 chars yield ""
    private String shuffleChars(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 10) {
            char[] chars = str.toCharArray();
            System.out.println(chars);
            char four = chars[4];
            char seven = chars[7];

            char three = chars[3];
            char nine = chars[9];

            // swap
            chars[4] = seven;
            chars[7] = four;

            chars[3] = nine;
            chars[9] = three;


            return String.copyValueOf(chars);
        } else {
            return "";
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.logDebug("ChannelIdParser", "jsonStr->" + jsonStr);
        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            long tagCodeValue = -1L;
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    tagCodeValue = Long.parseLong(tagCode);
                }
            }

            // optString yields an empty string for a missing key, which shuffleChars then maps to
            // "".
            String value = json.optString("appId");
            String channel = json.optString("channelId");

            // Both ids are assigned only after the JSON and TagCode have parsed, so if either
            // throws, appId and channelId keep their earlier values.
            appId = shuffleChars(value);
            channelId = shuffleChars(channel);
            result = tagCodeValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
