/*
 * Reads the response to a join-seat request, where code defaults to 0 when it is absent and only a
 * zero code leads to building the joined user. The user comes from UserProfileParser.parseProfile
 * on the userProfile object. It then gets the sortNo seat index and the avatar prefix.
 */
package com.galmeto.meshow.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class MultipleJoinParser extends BaseParser {
    private int code;
    private RoomUserInfo user;

    public MultipleJoinParser(JSONObject json) {
        super(json);
    }

    public int getCode() {
        return code;
    }

    public RoomUserInfo getUser() {
        return user;
    }

    public void parse() {
        code = json.optInt("code", 0);
        // A nonzero code leaves user unassigned, so getUser returns null for a failed join.
        if (code == 0) {
            final int seatIndex = json.optInt("sortNo");
            JSONObject userProfile = json.optJSONObject("userProfile");
            String prefix = json.optString("prefix");// 头像前缀
            if (userProfile != null) {
                user = UserProfileParser.parseProfile(userProfile);
                if (user != null) {
                    user.seatIndex = seatIndex;
                    if (!TextUtils.isEmpty(prefix)) {
                        user.setAvatar(prefix + user.getAvatar());
                    }
                }
            } else {
                Logger.logError("MultipleJoinParser", "dateSeat=null");
            }
        }
    }

}
