package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class ResultCodeParser extends ResponseParser {

    /**
     * Returns a non-zero TagCode as is. Success, a missing TagCode and a parse failure all return
     * 0.
     */
    @Override
    public long parse(String str) {
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                long lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0) {
                    return lTag;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
