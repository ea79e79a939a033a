/*
 * Parses a response whose TagCode decides whether price and ticket details are read. parse returns
 * the TagCode, or -1 when it is missing or empty.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class CheckCanVideoParser extends ResponseParser {
    private int price;
    private boolean canUseTicket;

    @Override
    public long parse(String jsonStr) {
        Logger.logDebug("CheckCanVideoParser", "jsonStr->" + jsonStr);
        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);

            if (json.has("TagCode")) {
                String tagCode = readString("TagCode");
                if (!TextUtils.isEmpty(tagCode)) {
                    // Only JSONException is caught, so a TagCode that is not a number within int
                    // range makes Integer.parseInt throw out of parse.
                    result = Integer.parseInt(tagCode);
                }
                // price and canUseTicket are set only when TagCode is 0, so on any other code they
                // keep their prior values.
                if (result == 0) {
                    price = json.optInt("price");
                    json.optInt("ticketNum");
                    canUseTicket = json.optBoolean("canUseTicket");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getPrice() {
        return price;
    }

    public boolean getCanUseTicket() {
        return canUseTicket;
    }
}
