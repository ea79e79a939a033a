/*
 * Turns an order-status response into an IntPair of packageId and status, stored in orderInfo, and
 * returns the TagCode as a long. Unlike the sibling parsers, it reads packageId and status
 * whatever the TagCode is.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.IntPair;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class KasOrderParser extends ResponseParser {
    public IntPair orderInfo;

    public void reset() {

    }

    @Override
    public long parse(String str) {
        Logger.logDebug(KasOrderParser.class.getSimpleName(), "get kas orderinfo=" + str);
        try {
            json = NBSJSONObjectInstrumentation.init(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String code = readString("TagCode");
        // Long.parseLong runs outside any try, so a non-numeric TagCode throws
        // NumberFormatException to the caller.
        long ret = (code != null) ? Long.parseLong(code) : -1;
        int packageId = readInt("packageId");
        int status = readInt("status");
        orderInfo = new IntPair(packageId, status);
        return ret;
    }
}
