/*
 * Keeps the raw response text without parsing it, and parse always returns 0.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RawJsonParser extends ResponseParser {
    String response;

    /**
     * Parses the stored text on every call, so each call builds a new object; invalid JSON yields
     * null.
     */
    public JSONObject getJsonObject() {
        try {
            return NBSJSONObjectInstrumentation.init(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long parse(String response) {
        this.response = response;
        return 0;
    }
}
