/*
 * Reads a gift-ticket list. The raw text is logged and TagCode is parsed as an int. On 0, the
 * "list" field is read as a string and parsed again as a JSONArray. Each element that is an object
 * carrying utId becomes a TimedValue, with ticketId as time and remainCount as value. Two try
 * blocks split the handling: a JSONException while reading the header returns -1, while errors in
 * the list loop are printed, keeping the gifts added so far, and 0 is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.TimedValue;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GiftTicketListParser extends ResponseParser{

    public ArrayList<TimedValue> gifts = new ArrayList<TimedValue>();

    @Override
    public long parse(String text) {
        Logger.logDebug("GiftParser","jsonStr->"+text);
        // Stays -1 when TagCode is missing or empty, so the check below returns -1 before the list
        // is touched.
        long tag = -1;
        String giftDesList;
        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if(json.has("TagCode")){
                String val = readString("TagCode");
                if (!TextUtils.isEmpty(val)) {
                    tag = Integer.parseInt(val);
                }
            }
        	if (tag != 0) {
        	    return tag;
        	}
        	if(json.has("userId")) {
        	    // The userId is read and discarded. A non-numeric value throws JSONException, and
        	    // parse returns -1.
        	    json.getLong("userId");
        	}
        	if (!json.has("list")) {
        	    return tag;
        	}
        	giftDesList = json.getString("list");
        	// A missing list value or the literal text "null" ends parsing with code 0 and an
        	// empty gifts list.
        	if (giftDesList == null||("null").equals(giftDesList)) {
        	    return tag;
        	}
        }catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        try {
        	JSONArray array = NBSJSONArrayInstrumentation.init(giftDesList);
        	int len = array.length();

            for (int i = 0; i < len; i++) {
                // Elements whose text is "null" are skipped. An element that is not an object
                // fails the cast, and the outer catch ends the loop.
                if (array.get(i)!=null &&!array.get(i).toString().equals("null")) {
                    JSONObject object = (JSONObject) array.get(i);
                    TimedValue gift = new TimedValue();
                    // Elements without utId are dropped. Its value is read only to be discarded. A
                    // missing ticketId or remainCount leaves that TimedValue field at its default.
                    if(object.has("utId")) {
                        object.getLong("utId");
                        if (object.has("ticketId")) {
                            gift.time = object.getLong("ticketId");
                        }
                        if(object.has("remainCount")) {
                            gift.value = object.getInt("remainCount");
                        }
                        gifts.add(gift);
                    }
                }
        	}
        }catch (Exception e) {
        	e.printStackTrace();
		}
        return tag;
    }
   
}
