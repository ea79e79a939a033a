/*
 * Checks only a response's TagCode and reads no other field, so it fits any response whose body
 * needs no further parsing.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class ResultCodeParser extends ResponseParser {

    /**
     * Returns the TagCode as is (0: success). A missing TagCode or a parse failure returns -1.
     */
    @Override
    public long parse(String str) {
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                // A non-numeric TagCode throws NumberFormatException, which is caught below, so
                // that case also yields -1.
                long lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                return lTag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
