package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.struct.UserInfo;

import org.json.JSONObject;

/**
 * A user asking for a seat (message 10010317): nickname, portrait and id.
 */
public class SeatRequestParser extends BaseParser {
    private String nickname;
    private String portrait;
    private long userId;

    public SeatRequestParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        nickname = readString("nickname");
        portrait = readString("portrait");
        userId = readLong("userId");
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public long getUserId() {
        return userId;
    }

    /** The asking user as a seat list's user: id, nickname and portrait. */
    public UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setNickname(nickname);
        user.setPortrait(portrait);
        return user;
    }
}
