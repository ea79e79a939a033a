/*
 * Reads a recharge flag. TagCode is parsed when present and otherwise left at -1. isRecharged is
 * read regardless of the code, and exceptions are printed with the code reached so far returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class WhetherRechargeParser extends ResponseParser {

	public int isRecharged;
	
	@Override
	public long parse(String text) {
		Logger.logDebug("WhetherRechargeParser","jsonStr->"+text);
		long tag = -1;
		try {
			json = NBSJSONObjectInstrumentation.init(text);
			if(json.has("TagCode")){
				String val = json.getString("TagCode");
				if (val != null) {
					tag = Long.parseLong(val);
				}
			}
			// optInt yields 0 when isRecharged is missing, and this read happens even for a
			// non-zero code.
			isRecharged = json.optInt("isRecharged");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}
	
	/**
	 * Only the parsed JSON is dropped; isRecharged keeps its last value.
	 */
	public void reset() {
		json = null;
	}

}
