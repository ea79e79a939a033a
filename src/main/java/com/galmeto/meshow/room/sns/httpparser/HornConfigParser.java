package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONObject;

/**
 * The horn settings of the user: horns got and sent today, the price of a horn and the time
 * between two horns. Returns the TagCode, -1 when the answer is not JSON or has none.
 */
public class HornConfigParser extends ResponseParser {

    public long todayGet;
    public long todaySend;
    public long hornPrice;
    public long hornInterval;

    @Override
    public long parse(String jsonStr) {
        long rc = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                rc = Long.parseLong(json.getString("TagCode"));
            }
            if (rc == 0) {
                todayGet = json.optLong("todayGet");
                todaySend = json.optLong("todaySend");
                hornPrice = json.optLong("hornPrice");
                hornInterval = json.optLong("hornInterval");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }
}
