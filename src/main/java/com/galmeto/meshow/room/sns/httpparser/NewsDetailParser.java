/*
 * Parses the detail of one news post into a LiveRoomInfo held in the public news field. When
 * TagCode is 0, it fills the author's profile and the post's counts. It builds media and avatar
 * URLs by prefixing the response's path prefixes, and collects reward entries into a list of
 * EventListener objects. The parsed TagCode is returned, and clearNews drops the result.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.struct.EventListener;
import com.galmeto.meshow.struct.LiveRoomInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailParser extends ResponseParser {

	public LiveRoomInfo news;
	@Override
	public long parse(String jsonStr) {
		// Kept outside the try so the JSONException handler can return whatever code was parsed
		// before the failure.
		long tagCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode") == true) {

				String tag = json.getString("TagCode");
				if (null != tag) {
					tagCode = Long.parseLong(tag);
				}
				if (tagCode == 0) {
					// A new object replaces any earlier result only on success; a non-zero code
					// leaves news as it was.
					news = new LiveRoomInfo();
					news.setUserId(readLong("userId"));
					news.setNickname(readString("nickname"));
					news.setGender(readInt("gender"));
					news.actorLevel =(readInt("actorLevel"));
					news.setRichLevel(readInt("richLevel"));
					news.setNewsId(readInt("newsId"));
					news.setContent(readString("content"));
					news.setPublishedTime(readLong("publishedTime"));
					news.setNewsType(readInt("newsType"));
					news.setCommentCount(readInt("commentCount"));
					news.setRewardCount(readInt("rewardCount"));
					news.setTotalRewarders(readInt("totalRewarders"));
					String prefix = readString("pathPrefix");
					String mediaPrefix = readString("mediaPathPrefix");
					if(json.has("mediaSource")){
						JSONObject mediaSource = new JSONObject(json.getString("mediaSource")); 
						if(mediaSource.has("mediaType")){
							news.setMediaType(mediaSource.getInt("mediaType"));
						}
						if(mediaSource.has("imageUrl_128")){
							news.setImageUrl128(prefix + mediaSource.getString("imageUrl_128"));
						}
						if(mediaSource.has("imageUrl_272")){
							news.setImageUrl272(prefix + mediaSource.getString("imageUrl_272"));
						}
						if(mediaSource.has("imageUrl_400")){
							news.setImageUrl400(prefix + mediaSource.getString("imageUrl_400"));
						}
						if(mediaSource.has("imageUrl_720")){
							news.setImageUrl720(prefix + mediaSource.getString("imageUrl_720"));
						}
						if(mediaSource.has("imageUrl_1280")){
							news.setImageUrl1280(prefix + mediaSource.getString("imageUrl_1280"));
						}
						// The media URL uses mediaPathPrefix when it is non-empty and falls back
						// to pathPrefix otherwise.
						if(mediaSource.has("mediaUrl")){
							if(TextUtils.isEmpty(mediaPrefix)) {
								news.setMediaUrl(prefix + mediaSource.getString("mediaUrl"));
							}
							else {
								news.setMediaUrl(mediaPrefix + mediaSource.getString("mediaUrl"));
							}
						}
						if(mediaSource.has("mediaDur")){
							news.setMediaDuration(mediaSource.getLong("mediaDur"));
						}
					}
					if(json.has("portrait_path_48")){
						news.setAvatar(prefix + this.readString("portrait_path_48"));
					}
					// When both portrait keys exist, the 128 path is set second and so replaces
					// the 48 path.
					if(json.has("portrait_path_128")){
						news.setAvatar(prefix + this.readString("portrait_path_128"));
					}

					if(json.has("newsRewardList")){
						ArrayList<EventListener> rewardList = new ArrayList<EventListener>();
						// Each reward entry keeps only userId, gender, a prefixed 48 portrait and
						// rewardCount, each only when present.
						JSONArray rewardString = new JSONArray(json.getString("newsRewardList"));
						for(int i = 0,len=rewardString.length();i<len;i++){
							JSONObject userObj = (JSONObject)(rewardString.get(i));
							EventListener user = new EventListener();
							if(userObj.has("userId")){
								user.setUserId(userObj.getLong("userId"));
							}
							if(userObj.has("gender")){
								user.setGender(userObj.getInt("gender"));
							}
							if(userObj.has("portrait_path_48")){
								user.setPortraitUrl(prefix + userObj.getString("portrait_path_48"));
							}
							if(userObj.has("rewardCount")){
								user.setRewardCount(userObj.getInt("rewardCount"));
							}
							rewardList.add(user);
						}
						news.setRewardList(rewardList);
					}
				}
				return tagCode;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return tagCode;
		}
		// Reached only when TagCode is absent. Returns -1 and leaves news unchanged.
		return -1;
	}
	
	public void clearNews() {
		news = null;
	}
}
