/*
 * Reads liveType from a JSON response: a non-zero TagCode is returned at once, while a zero or
 * missing TagCode lets liveType be read, and the result then comes from the inherited getCode().
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.util.Log;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class UserLiveParser extends ResponseParser{
    
    private String liveTypeKey = "liveType";
    
    public int liveType;
    
    @Override
    public long parse(String jsonStr) {
        long tagCode = -1L;
        
        Log.i("UserLiveParser", "jsonStr->" + jsonStr);
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if(json.has("TagCode")){
                tagCode = json.getString("TagCode")!=null ? Long.parseLong(json.getString("TagCode")) :-1;
                if(tagCode != 0)
                    return tagCode;
            }
            
            if(json.has(liveTypeKey)){
                liveType = json.getInt(liveTypeKey);
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so the NumberFormatException from a non-numeric
            // TagCode leaves parse.
            e.printStackTrace();
        }
        
        return getCode();
    }

}
