/*
 * Parses a red packet send response and, when the TagCode is 0, keeps the money value for
 * getMoney. parse returns that 0, the non-zero code, or -1.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class SendRedPacketParser extends ResponseParser {
    private long money;

    @Override
    public long parse(String jsonStr) {
        Logger.logDebug("SendRedPacketParser", "jsonStr->" + jsonStr);
        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);

            long tagCodeValue = -1L;
            // A missing or empty TagCode leaves -1, which fails the zero check below, so parse
            // returns -1 early without reading money.
            if (json.has("TagCode")) {
                String tagCode = readString("TagCode");
                if (!TextUtils.isEmpty(tagCode)) {
                    // Only JSONException is caught, so a TagCode that is non-numeric or outside
                    // int range throws out of parse.
                    tagCodeValue = Integer.parseInt(tagCode);
                }
            }
            if (tagCodeValue != 0) {
                return tagCodeValue;
            }
            money = readLong("money");
            result = tagCodeValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public long getMoney() {
        return money;
    }
}
