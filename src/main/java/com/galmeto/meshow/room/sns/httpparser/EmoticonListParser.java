/*
 * Turns a JSON response into a list of emoticon entries. parse reads TagCode and returns it. Only
 * when TagCode is 0 does it read the emoticonList array and append one EmoticonInfo per element to
 * the public emoticons list. Each entry gets a keyword, start and end times and a list of image
 * URLs. Entries are only ever appended, and getEmoticonList hands back that same list object.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.struct.EmoticonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmoticonListParser extends ResponseParser {
	private final String tag = EmoticonListParser.class.getSimpleName();
	public ArrayList<EmoticonInfo> emoticons = new ArrayList<EmoticonInfo>();
	
	@Override
	public long parse(String jsonStr) {
		try {
			json = new JSONObject(jsonStr);
			// Without TagCode the method falls through to -1, and text that is not JSON or a
			// TagCode that is not numeric also ends at -1 through the outer catch.
			if (json.has("TagCode") == true) {

				String tag = json.getString("TagCode");
				long tagCode = -1;
				if (null != tag) {
					tagCode = Long.parseLong(tag);
				}
				if (tagCode == 0) {
					String giftListString = readString("emoticonList");
					if (!TextUtils.isEmpty(giftListString)) {
						JSONArray giftlstarray;
						try {
							giftlstarray = new JSONArray(giftListString);
							for (int i = 0; i < giftlstarray.length(); ++i) {
								JSONObject gift = (JSONObject)(giftlstarray.get(i));
								EmoticonInfo emoticon = new EmoticonInfo();
								String desc = gift.optString("desc");
								emoticon.keyword = gift.optString("keyword");
								emoticon.startTime = gift.optLong("startTime");
								emoticon.endTime = gift.optLong("endTime");
								
								// emoticonURL holds the text of a JSON array of URL strings; when
								// it is empty or absent, optString gives an empty string and urls
								// stays unset.
								String start = gift.optString("emoticonURL");
								if (!TextUtils.isEmpty(start)) {
									emoticon.urls = new ArrayList<String>();
									JSONArray list = new JSONArray(start);
									for (int j = 0; j < list.length(); ++j) {
										String localUrl = list.getString(j);
										emoticon.urls.add(localUrl);
									}
								}
								emoticons.add(emoticon);
							}
						} catch (Exception e) {
							// A bad element stops the loop here, but entries already added stay in
							// emoticons and tagCode is still returned.
							Logger.logWarning(this.tag, "get flutter failed");
							e.printStackTrace();
						}
					} else {
						Logger.logWarning(this.tag, "flutter List null");
					}
					
				}
				return tagCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public List<EmoticonInfo> getEmoticonList() {
		return emoticons;
	}
}
