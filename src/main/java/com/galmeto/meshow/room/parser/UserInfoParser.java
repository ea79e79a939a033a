/*
 * Fills a single RoomMember, created with the parser, from a flat user JSON object: id, nickname,
 * rich level, state and sort index, plus the video state only when that key exists.
 */
package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

public class UserInfoParser extends BaseParser {

	private RoomMember user;

	public UserInfoParser(JSONObject json) {
		super(json);
		user = new RoomMember();
	}

	public RoomMember getUser() {
		return user;
	}

	public void parse() {
		user.setUserId(getLong("userId"));
		user.setNickname(getString("nickname"));
		user.setRichLevel(getInt("richLevel"));
		user.state2 = getInt("state");
		user.sortIndex = getInt("sortIndex");
		if (json.has("videoState")) {
			long videoState = getLong("videoState");
			user.setVideoState(videoState);
		}
	}
}
