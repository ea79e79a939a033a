/*
 * Reads the TagCode status from a JSON response and, when it is 0, copies lastReadTime into the
 * public field; the status code is returned whether or not it is 0.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class LastReadTimeParser extends ResponseParser {

    public long lastReadTime;
    
    @Override
    public long parse(String jsonStr) {
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.has("TagCode")) {
                long tagCode = json.getString("TagCode") != null ? Long.parseLong(json.getString("TagCode")) : -1;
                if (tagCode == 0) {
                    if(json.has("lastReadTime")){
                        // optLong yields 0 when the value is not numeric, and the field keeps its
                        // previous value when the key is absent.
                        lastReadTime = json.optLong("lastReadTime");
                    }
                }
                return tagCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when TagCode is missing or parsing throws. This returns -1, which is distinct
        // from success.
        return -1;
    }

}
