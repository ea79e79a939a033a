package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class UserLevelParser extends ResponseParser {
    public int actorLevel;
    public int richLevel;
    public int receiveType;

    @Override
    public long parse(String str) {
        // Returns a non-zero TagCode as is. A missing TagCode or a parse failure returns -1, and
        // in those cases the three fields keep their earlier values.
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                long lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0) {
                    return lTag;
                } else {

                    receiveType=readInt("receiveType");
                    actorLevel = readInt("actorLevel");
                    richLevel = readInt("richLevel");
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
