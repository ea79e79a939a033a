/*
 * Reads "endTime" and "showMoney" from a response into public fields after checking "TagCode".
 * clearJson drops the parsed JSON object afterwards.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class EndTimeShowMoneyParser extends ResponseParser {
    public long endTime, showMoney;

    @Override
    public long parse(String jsonStr) {
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);

            if (json.has("TagCode")) {
                String tmpStr = json.getString("TagCode");
                if (tmpStr != null) {
                    tagCode = Long.parseLong(tmpStr);
                }
                if (tagCode != 0) {
                    return tagCode;
                }
            }
            // Read even when TagCode is absent, in which case parse returns -1 with both fields
            // set.
            endTime = readLong("endTime");
            showMoney = readLong("showMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tagCode;
    }

    public void clearJson() {
        json = null;
    }
}
