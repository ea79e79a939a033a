/*
 * Reads a response's "profitList" into Profit objects through Gson and its "count" into a field. A
 * nonzero "TagCode" returns early, and the returned code is also kept in tagCode. The key names
 * are public fields that can be changed before parse.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.struct.Profit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfitListParser extends ResponseParser {

	public int count;
	public ArrayList<Profit> profitList = new ArrayList<Profit>();
	public String profitListKey = "profitList", countKey = "count";

	public long tagCode;

	public ProfitListParser() {
        super();
    }

	@Override
	public long parse(String jsonStr) {
		// Reset on each call and left at -1 when TagCode is absent, even though the list and count
		// are still read.
		tagCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tmpStr = json.getString("TagCode");
				if (tmpStr != null)
					tagCode = Long.parseLong(tmpStr);
				if (tagCode != 0)
					return tagCode;
			}

			String pString = readString(profitListKey);
			if (!TextUtils.isEmpty(pString)) {
				Gson gson = new Gson();
				// Replaces the list object instead of appending, so earlier contents are dropped.
				// An empty or missing value keeps the previous list.
				profitList = gson.fromJson(pString,
						new TypeToken<List<Profit>>() {
						}.getType());
			}
			// Not reached when Gson throws on the list, so count then keeps its previous value.
			count = readInt(countKey);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tagCode;
	}
}
