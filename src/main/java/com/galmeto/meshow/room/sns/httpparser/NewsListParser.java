/*
 * Turns a paged news response into RoomInfo entries. After TagCode is checked, each object in
 * newsList and itemList goes through NewsDetailParser.parseDetail with the three path prefixes
 * from the top level, and entries returned as null are dropped. The result is the TagCode value,
 * -1 when TagCode is absent, or 103 when anything throws. The lists are filled only when the code
 * is 0.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.NewsDetailParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NewsListParser extends ResponseParser {

	public boolean isLastPage;
	/**
	 * Both lists are appended to and never cleared here, so a second parse on the same instance
	 * adds to the first one's entries.
	 */
	public ArrayList<RoomInfo> newsList = new ArrayList<RoomInfo>();
	/**
	 * The entries that the server puts beside the news (ads in the video feed), read like the news.
	 */
	public ArrayList<RoomInfo> itemList = new ArrayList<RoomInfo>();

	@Override
	public long parse(String jsonRes) {
		try {
			this.json = NBSJSONObjectInstrumentation.init(jsonRes);
			String mediaPathPrefix = json.optString("mediaPathPrefix");
			String pathPrefix = json.optString("pathPrefix");
			String videoPathPrefix = json.optString("videoPathPrefix");
			long contentRc = -1;
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					contentRc = Long.parseLong(tagCode);
				}

				// A non-zero code returns before isLastPage or either list is touched; a
				// non-numeric TagCode throws instead and yields 103.
				if (contentRc != 0) {
					return contentRc;
				}
				int pageTotal = json.optInt("pageTotal");
				int countTotal = json.optInt("countTotal");
				isLastPage = json.optBoolean("isLastPage");
				JSONArray arr = json.optJSONArray("newsList");
				if (null != arr) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObj = arr.getJSONObject(i);
						RoomInfo newsDetail = NewsDetailParser.parseDetail(jsonObj, mediaPathPrefix,
								pathPrefix, videoPathPrefix);
						if (null != newsDetail)
							newsList.add(newsDetail);
					}
				}
				JSONArray items = json.optJSONArray("itemList");
				if (null != items) {
					for (int i = 0; i < items.length(); i++) {
						RoomInfo item = NewsDetailParser.parseDetail(items.getJSONObject(i), mediaPathPrefix,
								pathPrefix, videoPathPrefix);
						if (null != item)
							itemList.add(item);
					}
				}
			}
			return contentRc;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 103;
	}

	public ArrayList<RoomInfo> getNewsList() {
		return newsList;
	}

	public ArrayList<RoomInfo> getItemList() {
		return itemList;
	}
}
