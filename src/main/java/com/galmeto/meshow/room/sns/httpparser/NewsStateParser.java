/*
 * Collects per-news states. For TagCode 0, each stateArray element becomes a StatInfo with newsId
 * in total and state in count, appended to states. getStateMap later turns that list into a lookup
 * by newsId. Any exception gives 103.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.struct.StatInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NewsStateParser extends ResponseParser {

    /**
     * This list is never cleared, so repeated parse calls on one instance accumulate entries.
     */
    public ArrayList<StatInfo> states = new ArrayList<StatInfo>();

    @Override
    public long parse(String text) {
        long tag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if (json.has("TagCode")) {
                String val = json.getString("TagCode");
                if (val != null) {
                    tag = Long.parseLong(val);
                }
                if (tag == 0) {
                    JSONArray array = json.optJSONArray("stateArray");
                    if (array != null) {
                        for (int index = 0; index < array.length(); ++index) {
                            JSONObject object = array.getJSONObject(index);
                            StatInfo entity = new StatInfo();
                            // optLong and optInt give 0 for a missing key, so an entry lacking
                            // newsId is stored under 0.
                            entity.total = object.optLong("newsId");
                            entity.count = object.optInt("state");
                            states.add(entity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = 103;
        }
        return tag;
    }

    /**
     * Builds a fresh map on each call. With duplicate newsIds the later entry wins: (5,1) followed
     * by (5,2) maps 5 to 2. An empty states list gives an empty map.
     */
    public HashMap<Long, Integer> getStateMap() {
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        for (int i = 0; i < states.size(); i++) {
            map.put(states.get(i).total, states.get(i).count);
        }
        return map;
    }
}
