package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.struct.RoomUserInfo;

import org.json.JSONObject;

/**
 * Reads the user profile object of a room message (a guest of the multi-video room).
 */
public class UserProfileParser {

    /** The user of a profile object: userId, nickname, portrait, gender and the two levels. */
    public static RoomUserInfo parseProfile(JSONObject profile) {
        if (profile == null) {
            return null;
        }
        RoomUserInfo user = new RoomUserInfo();
        user.setUserId(profile.optLong("userId"));
        user.setNickname(profile.optString("nickname"));
        user.setAvatar(profile.optString("portrait"));
        user.setGender(profile.optInt("gender"));
        user.setRichLevel(profile.optInt("richLevel"));
        user.setActorLevel(profile.optInt("actorLevel"));
        return user;
    }
}
