/*
 * Parses a room entry message: the constructor passes the JSON to BaseParser, and parse fills the
 * member, entrance, effect and extra fields that the getters return.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A user entering the room, with the entrance and effect to show.
 */
public class UserInParser extends BaseParser {

    private RoomMember user;
    private String entrance;
    private String effect;
    private String extra;

    public UserInParser(JSONObject jo) {
        super(jo);
    }

    public RoomMember getUser() {
        return user;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getEffect() {
        return effect;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The member goes through readMember, and the three display keys are read as plain strings
     * with no further checks.
     */
    public void parse() {
        user = readMember("user");
        entrance = readString("entrance");
        effect = readString("effect");
        extra = readString("extra");
    }
}
