/*
 * Builds weekly gift rankings. For TagCode 0, the rankList string is parsed again as an array, and
 * each object becomes a GoodsGroup with giftName as title and giftPic as subtitle. Its items list
 * holds actor entries first, then user entries, both parsed by SnsJsonParser.parseUserRooms with
 * an empty prefix and told apart by actorTag. Groups accumulate in rankings, which getRankings
 * returns. A non-zero code returns at once; exceptions are printed, keeping partial results.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.UserRoomInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.GoodsGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class WeekGiftRankingParser extends ResponseParser {

	/**
	 * Never cleared, and getRankings returns this same list, so callers and later parse calls
	 * share it.
	 */
	private ArrayList<GoodsGroup> rankings = new ArrayList<GoodsGroup>();
	
	@Override
	public long parse(String text) {
		Logger.logDebug("WeekGiftWholeTopThreeRankingParser","jsonStr->"+text);
		long tag = -1;
		try {
			json = NBSJSONObjectInstrumentation.init(text);
			if(json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if(tagCode != null) {
					tag = Long.parseLong(tagCode);
				}
				if(tag != 0) {
					return tag;
				}
				// optString gives "" when rankList is missing, which skips the loop and leaves the
				// code at 0.
				String rankList = json.optString("rankList");
				if (!TextUtils.isEmpty(rankList)) {
					JSONArray rJson = NBSJSONArrayInstrumentation.init(rankList);
					if (rJson != null && rJson.length() > 0) {
						for (int i = 0; i < rJson.length(); i++) {
							// An element that is not an object fails the cast. The outer catch
							// stops the loop, and the groups already added remain.
							JSONObject rItemJson = (JSONObject)rJson.get(i);
							if (rItemJson != null) {
								GoodsGroup item = new GoodsGroup();
								// giftId and giftPrice are read and discarded.
								rItemJson.optLong("giftId");
								item.title = rItemJson.optString("giftName");
								rItemJson.optLong("giftPrice");
								item.subtitle = rItemJson.optString("giftPic");
								
								// 主播
								String ranksJsonString = rItemJson.optString("actorRankList");
								ArrayList<UserRoomInfo> actorTopList = new ArrayList<UserRoomInfo>();
								if (!TextUtils.isEmpty(ranksJsonString)) {
									  actorTopList.addAll(SnsJsonParser.parseUserRooms(ranksJsonString, ""));
								}

								// 用户
								ranksJsonString = rItemJson.optString("userRankList");
								ArrayList<UserRoomInfo> userTopList = new ArrayList<UserRoomInfo>();
								if (!TextUtils.isEmpty(ranksJsonString)) {
									  userTopList.addAll(SnsJsonParser.parseUserRooms(ranksJsonString, ""));
								}
								
								// 合并数据
								ArrayList<UserRoomInfo> list = new ArrayList<UserRoomInfo>();
								// Actor entries are tagged 1 and placed first, and user entries
								// are tagged 0 and follow. For example, 2 actors and 3 users give
								// 5 items: indices 0 and 1 tagged 1, indices 2 to 4 tagged 0.
								if(actorTopList.size() > 0) {
									for (UserRoomInfo roomInfo : actorTopList) {
										roomInfo.actorTag = 1;
									}
									list.addAll(actorTopList);									
								}
								
								if(userTopList.size() > 0) {
									for (UserRoomInfo roomInfo : userTopList) {
										roomInfo.actorTag = 0;
									}
									list.addAll(userTopList);									
								}
								
								
								item.items = list;

								rankings.add(item);
							}
						}
					}
				}
				
				// totalCount is read and discarded.
				json.optInt("totalCount");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}
	
	public ArrayList<GoodsGroup> getRankings() {
		return rankings;
	}

}
