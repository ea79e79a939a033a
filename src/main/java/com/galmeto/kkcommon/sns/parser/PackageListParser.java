/*
 * Reads a package list into PaymentRange entries after checking TagCode. A non-zero code is
 * returned at once. On code 0, each usable packageList entry is appended to packages, and the
 * result becomes 0 only once the whole list has been read.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.payment.PaymentRange;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 获取礼包列表
 * 
 */
@NBSInstrumented
public class PackageListParser extends ResponseParser {
	 /**
	  * parse only appends, so a second parse on the same instance adds to the entries already
	  * here.
	  */
	 public ArrayList<PaymentRange> packages = new ArrayList<PaymentRange>();
	 /** The same list as packages, under the name that RoomConfigRequest's reader uses. */
	 public ArrayList<PaymentRange> data = packages;
	@Override
	public long parse(String jsonString) {
		long ret = -1;

		try {
			json = NBSJSONObjectInstrumentation.init(jsonString);
            if (json.has("TagCode")) {
                String retString = json.getString("TagCode");
                long tagCode = -1;
                if (retString != null) {
                    tagCode = Long.parseLong(retString);
                }
                if (tagCode != 0)
                {
                    return tagCode;
                }
                String packageListResult = readString("packageList");
                if(!TextUtils.isEmpty(packageListResult)){
            	
                    JSONArray pakeagesArray = NBSJSONArrayInstrumentation.init(packageListResult);
                    for (int i = 0, s = pakeagesArray.length(); i < s; ++i) {
                    	// Null entries, and entries that print as "null" such as JSON null, are
                    	// skipped rather than cast.
                    	if(pakeagesArray.get(i)==null || pakeagesArray.get(i).toString().equals("null")){
                    		continue;
                    	}
                    	JSONObject packageObject = (JSONObject) pakeagesArray.get(i);
        				PaymentRange range = new PaymentRange();
        				packageObject.optString("orderId");
        				// packageId is kept in minValue and isRecive in maxValue.
        				range.minValue = packageObject.optInt("packageId");
        				packageObject.optInt("status");
        				range.maxValue = packageObject.optInt("isRecive");
        				packages.add(range);
        				
                    }
                }
                // Reached only when the list was read without an exception. A failure part way
                // leaves the result at -1 with the entries added so far.
                ret = tagCode;
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Clearing empties the one list that data also points at. packages is then null, so the
	 * instance is not meant for another parse.
	 */
	public void release(){
        json = null;
		if(null!=packages)
			packages.clear();
		packages = null;
	}
}
