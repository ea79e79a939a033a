/*
 * Reads the "TagCode" status and the new comment's id from a JSON response; parse returns the
 * status and leaves the id in commentId.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class AddNewsCommentParser extends ResponseParser {
	private static final String TAG = AddNewsCommentParser.class
			.getSimpleName();
	public long commentId;

	public AddNewsCommentParser() {
        super();
    }

	@Override
	public long parse(String jsonStr) {
		Logger.logDebug(TAG, "jsonStr->" + jsonStr);
		long tagCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tmpStr = json.getString("TagCode");
				if (tmpStr != null)
					tagCode = Long.parseLong(tmpStr);
			}
			// Read whether or not TagCode is present or zero, and 0 when the key is absent.
			commentId = json.optLong("commentId");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagCode;
	}

}
