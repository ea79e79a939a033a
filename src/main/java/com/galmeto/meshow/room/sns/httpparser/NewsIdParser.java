/*
 * Reads newsId from a response whose TagCode is 0. The id passed to the constructor is only stored
 * and plays no part in parsing.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class NewsIdParser extends ResponseParser {

    public long id;
    public int newsId;

    public NewsIdParser(long id) {
        this.id = id;
    }

    public void reset() {

    }

    @Override
    public long parse(String str) {
        long lTag = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = readString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0) {
                    return lTag;
                }

                // getInt throws when newsId is absent or cannot be read as an int, which turns a
                // success tag into a 103 result.
                newsId = json.getInt("newsId");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 103;
        }
        return lTag;
    }
}
