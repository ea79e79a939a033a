/*
 * Extracts a list of address strings and returns retCode as the result. The list sits under data,
 * then under the caller's dataKey, then in an ips array. Each nested level is read as a string and
 * parsed again, and a level that is absent or empty stops the walk without an error. The list
 * stays null unless an ips array with at least one entry is found.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class IpListParser extends ResponseParser {
    private static final String TAG = "r";

    private String dataKey;
    private List<String> ips;

    /**
     * dataKey picks which entry inside data holds the ips object, so an empty or null key means no
     * list is ever built.
     */
    public IpListParser(String dataKey){
        this.dataKey = dataKey;
    }

    public List<String> getIps() {
        return ips;
    }

    @Override
    public long parse(String jsonString) {
        Logger.logDebug(TAG, "parse jsonStr = " + jsonString);
        long ret = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonString);
            if (json.has("retCode")) {
                String retString = json.getString("retCode");
                if (retString != null) {
                    // The result is fixed here, before the nested walk, so a failure deeper down
                    // still returns the parsed retCode.
                    ret = Long.parseLong(retString);
                }

                if (json.has("data")){
                    String data = json.getString("data");
                    if(!TextUtils.isEmpty(data)){
                        JSONObject dataJson = NBSJSONObjectInstrumentation.init(data);
                        if (!TextUtils.isEmpty(dataKey) && dataJson.has(dataKey) ){
                            String ipsStr = dataJson.getString(dataKey);
                            if(!TextUtils.isEmpty(ipsStr)) {
                                JSONObject ipObjects = NBSJSONObjectInstrumentation.init(ipsStr);
                                if (ipObjects.has("ips")){
                                    String ipsJsonStr = ipObjects.getString("ips");
                                    if (!TextUtils.isEmpty(ipsJsonStr)) {
                                        JSONArray ipListJsonArray = NBSJSONArrayInstrumentation.init(ipsJsonStr);
                                        if (ipListJsonArray.length() > 0) {
                                            // A new list is made on each full walk and replaces
                                            // any list from an earlier parse.
                                            ips = new ArrayList<>();
                                            for (int i = 0; i < ipListJsonArray.length(); i++) {
                                                // Each element is cast to String. A non-string
                                                // element throws, which ends the loop, and the list
                                                // keeps only the entries added before it.
                                                ips.add((String) ipListJsonArray.get(i));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
