/*
 * Reads the "TagCode" status from a JSON response and returns it. The ChatItem passed to the
 * constructor is kept in praiseInfo, and parse does not touch it.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class AddPraiseParser extends ResponseParser {
	private static final String TAG = "AddPraiseParser";
	public ChatItem praiseInfo;

	public AddPraiseParser() {
	}

	public AddPraiseParser(ChatItem praiseInfo) {
		this.praiseInfo = praiseInfo;
	}

	@Override
	public long parse(String jsonStr) {
		Logger.logDebug(TAG, "jsonStr->" + jsonStr);
		// Stays -1 when TagCode is absent; a non-numeric TagCode throws in parseLong, is caught,
		// and also yields -1.
		long tagCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tmpStr = json.getString("TagCode");
				if (tmpStr != null)
					tagCode = Long.parseLong(tmpStr);
			}

			json.optInt("histId");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagCode;
	}

}
