package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The props the user holds, each with its id and count ("propList"). Returns the TagCode, -1 when
 * the answer is not JSON or has none.
 */
public class DanmuCostParser extends ResponseParser {

    public ArrayList<Prop> propList;

    /** A prop and how many of it the user holds. */
    public static class Prop {
        public long propId;
        public int count;
    }

    @Override
    public long parse(String jsonStr) {
        long rc = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                rc = Long.parseLong(json.getString("TagCode"));
            }
            if (rc == 0) {
                JSONArray list = json.optJSONArray("propList");
                if (list != null) {
                    propList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        Prop prop = new Prop();
                        prop.propId = o.optLong("propId");
                        prop.count = o.optInt("count");
                        propList.add(prop);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }
}
