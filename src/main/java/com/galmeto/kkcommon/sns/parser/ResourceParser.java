/*
 * Reads a resource id from a response whose TagCode is 0. The parsed object is kept so callers can
 * reach its other fields through getJson.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class ResourceParser extends ResponseParser {
	private int resId;

	@Override
	public long parse(String jsonString) {
		long ret = -1;

		try {
			json = NBSJSONObjectInstrumentation.init(jsonString);
			if (json.has("TagCode")) {
				String retString = json.getString("TagCode");
				if (retString != null) {
					ret = Long.parseLong(retString);
				}
				// On a non-zero code, resId keeps its value from any earlier parse.
				if (ret != 0) {
					return ret;
				}
				this.resId = readInt("resId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int getResId() {
		return resId;
	}

	public JSONObject getJson() {
		return this.json;
	}

}
