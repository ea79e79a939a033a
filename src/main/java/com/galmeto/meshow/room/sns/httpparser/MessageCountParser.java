/*
 * Reads a response's TagCode as the result code and its msgTotalCount into a public field,
 * returning -1 when the code is absent or parsing fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class MessageCountParser extends ResponseParser {

	public int msgTotalCount;

	@Override
	public long parse(String jsonRes) {
		long contentRc = -1;
		try {
			this.json = NBSJSONObjectInstrumentation.init(jsonRes);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					contentRc = Long.parseLong(tagCode);
				}
			}
			// Read even when TagCode is non-zero; a non-numeric TagCode throws first and skips
			// this line.
			this.msgTotalCount = readInt("msgTotalCount");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentRc;

	}

	public void clear() {
		this.json = null;

	}

}
