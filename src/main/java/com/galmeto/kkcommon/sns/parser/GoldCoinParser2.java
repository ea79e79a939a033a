/*
 * Reads TagCode and the goldCoin string from a JSON response into the inherited json field, and
 * returns TagCode. goldCoin is read only when TagCode is present. JSON that cannot be parsed
 * leaves the return value at -1.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class GoldCoinParser2 extends ResponseParser {
 
    String goldCoin;
    @Override
    public long parse(String jsonStr) {
        long rc = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if(json.has("TagCode")){
                String st = json.getString("TagCode");
                rc = st != null? Long.parseLong(st):-1;
                // readString uses optString, so a missing goldCoin gives an empty string.
                goldCoin = readString("goldCoin");
            }     
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rc;
    }

    public String getGoldCoin() {
        return goldCoin;
    }

}
