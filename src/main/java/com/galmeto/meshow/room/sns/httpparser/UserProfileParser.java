/*
 * Fills one RoomRank with a user's profile from a response: top-level scalars, nested JSON strings
 * for validId, followed ids and photos, the latestNews object, props, medals and the linked user.
 * parse returns the TagCode when it is non-zero, -1 when anything throws past the local guards,
 * and 0 otherwise, including when TagCode is absent and nothing is read. It also writes
 * LocalSettings: the user level when the profile is the signed-in user's, and phoneNum when
 * present. The constructor flag only decides whether city is also copied into cityCode.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class UserProfileParser extends ResponseParser {

	/**
	 * profile, userInfo and user start as one shared object, so a setter seen through any of them
	 * is seen through all.
	 */
	public RoomRank profile = new RoomRank();
	// Some callers read the same profile as userInfo or as user.
	public RoomRank userInfo = profile;
	public RoomRank user = profile;
	private boolean isSelfProfile;

	public UserProfileParser(boolean self) {
		this.isSelfProfile = self;
	}

	/**
	 * Like readLong2 and readString2 below, it returns a default (0 here, 0L and an empty string
	 * there) for a missing key or any read error, swallowing the exception so the caller goes on.
	 */
	private int readInt2(JSONObject json, String name) {
		int nRet = 0;
		try {
			if (json.has(name)) {
				nRet = json.getInt(name);
			}
		} catch (Exception e) {
		}
		return nRet;
	}

	private long readLong2(JSONObject json, String name) {
		long lRet = 0;
		try {
			if (json.has(name)) {
				lRet = json.getLong(name);
			}
		} catch (Exception e) {
		}
		return lRet;
	}

	private String readString2(JSONObject json, String name) {
		String sRet = "";
		try {
			if (json.has(name)) {
				sRet = json.getString(name);
			}
		} catch (Exception e) {
		}
		return sRet;
	}

	@Override
	public long parse(String jsonRes) {
		Logger.logDebug("UserProfileParser", jsonRes);
		long contentRc = -1;
		try {
			this.json = NBSJSONObjectInstrumentation.init(jsonRes);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					contentRc = Long.parseLong(tagCode);
				}
				// A non-zero code returns before any field is set, leaving profile as constructed.
				if (contentRc != 0) {
					return contentRc;
				}

				// Several keys land in setters with different names, such as liveendtime into
				// coins and kbi into score; keep these pairings when adding keys.
				this.profile.setState2(readInt("liveType"));
				this.profile.setReservedS(readLong("nextstarttime"));
				this.profile.setCoins(readLong("liveendtime"));
				this.profile.setReservedY(readLong("livestarttime"));
				this.profile.setUserId(readLong("userId"));
				this.profile.setNickname(readString("nickname"));
				this.profile.setIntroduce(readString("introduce"));
				this.profile.setActorTag(readInt("actorTag"));
				this.profile.setPortrait128(readString("portrait_path_128"));
				this.profile.setPortrait1280(readString("portrait_path_1280"));
				this.profile.setRoomMode(readInt("roomMode"));
				this.profile.setSignature(readString("signature"));
				this.profile.setRoomSource(readInt("roomSource"));
				this.profile.setRoomId(readLong("roomId"));
				this.profile.setScreenType(readInt("screenType"));
				this.profile.setSignature(readString("signature"));
				this.profile.setRoomTheme(readString("roomTheme"));
				this.profile.setScore(readLong("kbi"));

				this.profile.setSiteAdmin(readInt("siteAdmin"));
				// gender arrives as a string; a value that is not an integer, null included, is
				// logged and leaves gender unchanged while parsing goes on.
				String gender = readString("gender");
				try {
					this.profile.setGender(Integer.parseInt(gender));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// validId holds a JSON object serialized as a string; its id, idType, newIdType
				// and isLight are each set only when present, while backIcon and iconType go
				// through the inherited readers.
				if (!TextUtils.isEmpty(this.readString("validId"))) {
					if(json.has("validId")) {
						String validIdJson = json.getString("validId");
						if(!TextUtils.isEmpty(validIdJson)) {
							JSONObject obj = NBSJSONObjectInstrumentation.init(validIdJson);
							if(obj.has("id")) {
								this.profile.setValidId(obj.getInt("id"));
							}
							if(obj.has("idType")) {
								this.profile.setIdType(obj.getInt("idType"));
							}

							if(obj.has("newIdType")) {
								this.profile.setNewIdType(obj.getInt("newIdType"));
							}
							if(obj.has("isLight")) {
								this.profile.setLight(obj.getInt("isLight"));
							}
							this.profile.setBackIcon(readString(obj, "backIcon"));
							this.profile.setIconType(readInt(obj, "iconType"));
						}
					}
				}

				if (json.has("latestNews")) {
					JSONObject newsObj = json.getJSONObject("latestNews");
					this.profile.setNewsId(this.readInt2(newsObj, "newsId"));
					this.profile.setContent(this.readString2(newsObj, "content"));
					this.profile.setRewardCount(readInt2(newsObj, "rewardCount"));
					this.profile.setPublishedTime(readLong2(newsObj, "publishedTime"));
					this.profile.setCommentCount(readInt2(newsObj, "commentCount"));
					this.profile.setTopic(readString2(newsObj, "topic"));
					this.profile.setTopicId(readLong2(newsObj, "topicId"));
					if(newsObj.has("mediaSource")) {
						JSONObject mediaSouceJson = newsObj.getJSONObject("mediaSource");
						this.profile.setMediaType(readInt2(mediaSouceJson, "mediaType"));
						
						// mediaType 3 takes all three URLs from videoPathPrefix; any other type
						// joins pathPrefix to both images and mediaPathPrefix to mediaUrl, and
						// also records picCount. Example: prefix P and imageUrl_128 a.jpg give
						// Pa.jpg.
						if(readInt2(mediaSouceJson, "mediaType") == 3) {
							this.profile.setImageUrl128(readString2(json, "videoPathPrefix") + readString2(mediaSouceJson, "imageUrl_128"));
							this.profile.setImageUrl272(readString2(json, "videoPathPrefix") + readString2(mediaSouceJson, "imageUrl_272"));
							this.profile.setMediaUrl(readString2(json, "videoPathPrefix") + readString2(mediaSouceJson, "mediaUrl"));
						}else{
							this.profile.setPicCount(readInt2(mediaSouceJson, "picCount"));
							this.profile.setImageUrl128(readString2(json, "pathPrefix") + readString2(mediaSouceJson, "imageUrl_128"));
							this.profile.setImageUrl272(readString2(json, "pathPrefix") + readString2(mediaSouceJson, "imageUrl_272"));
							this.profile.setMediaUrl(readString2(json, "mediaPathPrefix") + readString2(mediaSouceJson, "mediaUrl"));
						}
					}

					if(newsObj.has("resourceUrl")) {
						// A resourceUrl starting with { is parsed as JSON and its path_128 joined
						// to pathPrefix; any other value is stored as it is.
						if(newsObj.getString("resourceUrl").startsWith("{")){
							String resourceUrl = newsObj.getString("resourceUrl");
							if (resourceUrl != null && !resourceUrl.equalsIgnoreCase("")) {
								JSONObject resourceUrlObj = NBSJSONObjectInstrumentation.init(resourceUrl);
								this.profile.setResourceUrl(readString2(json, "pathPrefix") + readString2(resourceUrlObj, "path_128"));
							}
						}else{
							this.profile.setResourceUrl(readString2(newsObj, "resourceUrl"));
						}
					}
				}

				this.profile.setCity(readInt("city"));

				// Only for the signed-in user's own profile; both branches store getLevel(), a
				// value this parse does not read from the response.
				if (this.profile.getUserId() == LocalSettings.getInstance().getUserId() ) {
					if (this.profile.getLevel() != 0) {
						LocalSettings.getInstance().setUserLevel(this.profile.getLevel());
					}else {
						LocalSettings.getInstance().setUserLevel(0);
					}
				}

				if(this.isSelfProfile) {
					this.profile.setCityCode(readInt("city"));
				}

				// Level ranges arrive as min/max pairs: actorMin and actorMax land in startTime
				// and endTime, richMin and richMax in points and beans.
				this.profile.actorLevel = readInt("actorLevel");
				long startTime = readLong("actorMin");
				this.profile.setStartTime(startTime);
				long endTime = readLong("actorMax");
				this.profile.setEndTime(endTime);
				long income = readLong("earnTotal");
				this.profile.setEarnTotal(income);
				this.profile.setRichLevel(readInt("richLevel"));
				long points = readLong("richMin") ;
				this.profile.setPoints(points);
				long beans = readLong("richMax");
				this.profile.setBeans(beans);
				long totalcoins = readLong("consumeTotal");
				this.profile.setConsumeTotal(totalcoins);
				long balance = readLong("money");
				this.profile.setMoney(balance);

				int fansCount = readInt("fansCount");
				int followCount = readInt("followCount");
				this.profile.setFansCount(fansCount);
				this.profile.setFollowCount(followCount);

				this.profile.setLiveVideoQuality(readInt("livevideoquality"));

				if (json.has("mysType")) {
					int mysType = readInt("mysType");
					this.profile.setMysType(mysType);
				}
				if (json.has("mysExpireTime")) {
					long mysExpireTime = readLong("mysExpireTime");
					// Stored as time remaining, the expiry minus System.currentTimeMillis(), so an
					// expiry already passed gives a negative total.
					this.profile.setTotal(mysExpireTime - System.currentTimeMillis());
				}
				// title and count are reused here to carry the identified phone and the identity
				// status.
				if (json.has("identifyPhone")) {
					String phone = readString("identifyPhone");
					this.profile.setTitle(phone);
				}
				if (json.has("identityStatus")) {
					int status = readInt("identityStatus");
					this.profile.setCount(status);
				}

				int flag = readInt("loginSmsSwitch");
				this.profile.setFlag(flag);

				// phoneNum goes to LocalSettings rather than the profile, overwriting the stored
				// number whenever the key is present.
				if (json.has("phoneNum")) {
					String phoneNum = readString("phoneNum");
					LocalSettings.getInstance().setPhoneNum(phoneNum);
				}
				
				// getUserFollowedIdsResult nests a full response with its own TagCode; a
				// non-numeric code is logged and stays -1, and followed ids are kept, as the raw
				// followedIds string, only for code 0.
				String followIdsString = readString("getUserFollowedIdsResult");
				if (followIdsString != null && !followIdsString.equalsIgnoreCase("")) {
					Logger.logDebug("UserProfileParser", "followIdsString->" + followIdsString);
					JSONObject idsRsJson = NBSJSONObjectInstrumentation.init(followIdsString);
					if (idsRsJson.has("TagCode")) {
						String getIdsRcString = idsRsJson.getString("TagCode");
						int getIdsRc = -1;
						try {
							getIdsRc = Integer.parseInt(getIdsRcString);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (getIdsRc == 0) {
							if (idsRsJson.has("followedIds")) {
								String followIdsStr = idsRsJson.getString("followedIds");
								Logger.logDebug("UserProfileParser", "followIdsStr->" + followIdsStr);
								this.profile.setFollowIds(followIdsStr);
							}
						} else {
							Logger.logWarning("UserProfileParser", "getIdsRcString->" + getIdsRcString);
						}
					} else {
						Logger.logWarning("UserProfileParser", " no TagCode in "
								+ (!(idsRsJson instanceof JSONObject) ? idsRsJson.toString() : NBSJSONObjectInstrumentation.toString(idsRsJson)));
					}
				} else {
					Logger.logWarning("UserProfileParser", "no key getUserFollowedIdsResult");
				}
				// getPhotoListResult is another nested response; photos are parsed from its
				// photoList only when its TagCode is 0, and each missing piece is just logged.
				String photoRsString = readString("getPhotoListResult");
				if (photoRsString != null && !photoRsString.equalsIgnoreCase("")) {
					JSONObject photoRsJson = NBSJSONObjectInstrumentation.init(photoRsString);
					if (photoRsJson.has("TagCode")) {
						String photoRc = photoRsJson.getString("TagCode");
						// This parseInt has no local catch, so a non-numeric photo TagCode ends
						// the whole parse with -1 and skips every field below.
						if (Integer.parseInt(photoRc) == 0) {
							if (photoRsJson.has("photoList")) {
								String photoListString = photoRsJson.getString("photoList");
								if (photoListString != null) {
									Logger.logDebug("UserProfileParser", "photoListString->" + photoListString);
									this.profile.setUsers(SnsJsonParser.parsePhotos(photoListString));
									Logger.logDebug("UserProfileParser", "get getPhotos size->" + this.profile.getUsers().size());
								}
							} else {
								Logger.logWarning("UserProfileParser", "no key->photoList");
							}
						} else {
							Logger.logWarning("UserProfileParser", "get photo rc ->" + photoRc);
						}
					} else {
						Logger.logWarning("UserProfileParser", "photo no rc");
					}
				} else {
					Logger.logWarning("UserProfileParser", "getPhotoListResult null");
				}

				if (json.has("props")) {
					String awardsString = json.getString("props");
					if (awardsString != null && !awardsString.equalsIgnoreCase("")) {
						JSONArray awardsJsonArray =NBSJSONArrayInstrumentation.init(awardsString);
						JSONObject awardsJsonObj;
						int propId = 0;
						// Walks props until an entry with propId 100004, keeping the last propId
						// read: ids 5, 100004, 7 give 100004, ids 5, 7 give 7, and an empty array
						// gives 0.
						for (int i = 0; i < awardsJsonArray.length(); i++) {
							awardsJsonObj = (JSONObject) awardsJsonArray.get(i);
							propId = awardsJsonObj.getInt("propId");
							if (propId == 100004) {
								break;
							}
						}

						this.profile.setPropId(propId);
					}
				}

				// 用户勋章
				ArrayList<UserMedal> userMedals = null;
				// Medals from userMedal come first and userMedalList is appended after them; with
				// only one key its list is used alone, and with neither the medals are left
				// untouched.
				if (json.has("userMedal")) {
					String userMedalJson = json.getString("userMedal");
					if (userMedalJson != null) {
						userMedals = SnsJsonParser.parseUserMedals(userMedalJson);
					}
				}
				if (json.has("userMedalList")) {
					String userMedalJson = json.getString("userMedalList");
					if (userMedals == null) {
						userMedals = SnsJsonParser.parseUserMedals(userMedalJson);
					} else {
						userMedals.addAll(SnsJsonParser.parseUserMedals(userMedalJson));
					}
				}
				if (userMedals != null) {
					this.profile.setMedals(userMedals);
				}
				ArrayList<UserMedal> honorMedals = null;
				// noWearMedalList goes through parseMedalsWithFallback instead, into the separate
				// honor medal list.
				if (json.has("noWearMedalList")) {
					String honorMedalsJson = json.getString("noWearMedalList");
					if (honorMedalsJson != null) {
						honorMedals = SnsJsonParser.parseMedalsWithFallback(honorMedalsJson);
					}
				}
				if (honorMedals != null) {
					this.profile.setHonorMedals(honorMedals);
				}
				// 上麦用户信息
				if (json.has("lastHandUser")) {
					// A new linked user is built each time the key exists; the opt reads give
					// empty or zero values for missing fields.
					JSONObject object = json.optJSONObject("lastHandUser");
					this.profile.linkedUser = new UserInfo();

					this.profile.linkedUser.setNickname(object.optString("nickname"));
					this.profile.linkedUser.setGender(object.optInt("gender"));
					this.profile.linkedUser.setPortrait128(object.optString("portrait"));
					this.profile.linkedUser.setUserId(object.optLong("userId"));
				}

				// These key-guarded fields keep profile's current value when absent, while
				// anchorRatioOpen and guideMode are always written.
				if (json.has("signTalentState")) {
					this.profile.setSignTalentState(json.getInt("signTalentState"));
				}
				this.profile.anchorRatioOpen = readInt("anchorRatioOpen");
				this.profile.guideMode = readInt("guideMode");
				
				if (json.has("friendsCount")) {
					this.profile.setFriendsCount(json.getLong("friendsCount"));
				}
				
				if (json.has("videoShowState")) {
					this.profile.setVideoShowState(json.getInt("videoShowState"));
				}
				
				if (json.has("phoneCode")) {
					this.profile.setPhoneCode(json.getString("phoneCode"));
				}
				
				if (json.has("avatarBorderType")) {
					this.profile.setAvatarBorderType(json.getInt("avatarBorderType"));
				}
				
				if (json.has("largeAvatarBorder")) {//用户头像边框(高清)
					this.profile.setLargeAvatarBorder(json.getString("largeAvatarBorder"));
				}
				
				if (json.has("smallAvatarBorder")) {//用户头像边框(标清)
					this.profile.setSmallAvatarBorder(json.getString("smallAvatarBorder"));
				}
				if (json.has("rankImg")) {
					this.profile.setRankImg(json.getString("rankImg"));
				}
				if (json.has("rankImgType")) {
					this.profile.setRankImgType(json.getInt("rankImgType"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/**
	 * Only profile is set to null; userInfo and user still refer to the parsed object, so callers
	 * reading those keep their data.
	 */
	public void clear() {
		this.profile = null;
		this.json = null;
	}
}
