/*
 * Deserialises the "pics" field, which holds JSON text, into a list of PasterInfo using Gson.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

@NBSInstrumented
public class PasterListParser extends BaseParser {
    public ArrayList<PasterInfo> pasters;

    public PasterListParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        try {
            Gson gson = new Gson();
            // pasters stays null when "pics" is absent or Gson fails, so readers have to check for
            // null.
            if (json.has("pics")) {
                // The anonymous TypeToken subclass keeps the generic element type, which Gson
                // needs to build PasterInfo objects instead of maps.
                Type pasterType = new TypeToken<ArrayList<PasterInfo>>() {
                }.getType();
                pasters = (ArrayList<PasterInfo>) NBSGsonInstrumentation.fromJson(gson, this.json.getString("pics"), pasterType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
