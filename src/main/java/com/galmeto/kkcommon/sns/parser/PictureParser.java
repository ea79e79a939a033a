/*
 * Parses a picture response, returning the TagCode or -1, and exposes the parsed JSON so callers
 * can read fields such as pictureId themselves.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class PictureParser extends ResponseParser {
    @Override
    public long parse(String jsonStr) {

        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");

                if (tagCode != null) {
                    result = Long.parseLong(tagCode);
                }

                if (result == 0) {
                    readInt("pictureId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Returns the object from the latest parse call; it is set even when TagCode was non-zero.
     */
    public JSONObject getJsonObject() {
        return json;
    }
}
