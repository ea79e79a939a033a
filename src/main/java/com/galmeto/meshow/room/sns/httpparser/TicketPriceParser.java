/*
 * Reads the current and original ticket price and the total and used ticket counts from a response
 * whose TagCode is 0, then returns the TagCode.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class TicketPriceParser extends ResponseParser {
    public long nowPrice;
    public long originalPrice;
    public long totalCount;
    public long usedCount;

    /**
     * 解析返回的json字符串为封装的数据
     */
    @Override
    public long parse(String str) {
        long lTag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0) {
                    return lTag;
                }else{

                    // Each field is assigned only when its key is present, so an absent key keeps
                    // the previous value, 0 on a fresh instance. If a value cannot be read as a
                    // long, the JSONException is caught below and the fields read before it stay
                    // set.
                    if(json.has("usedCount"))
                    {
                        this.usedCount=json.getLong("usedCount");
                    }
                    if (json.has("totalCount"))
                    {
                        this.totalCount=json.getLong("totalCount");
                    }
                    if(json.has("originalPrice"))
                    {
                        this.originalPrice=json.getLong("originalPrice");
                    }
                    if(json.has("nowPrice"))
                    {
                        this.nowPrice=json.getLong("nowPrice");
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here: a non-numeric TagCode makes Long.parseLong throw
            // NumberFormatException, which escapes to the caller.
            e.printStackTrace();
        }
        return lTag;
    }

}
