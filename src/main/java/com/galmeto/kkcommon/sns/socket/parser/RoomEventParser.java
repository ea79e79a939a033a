/*
 * Fills the public fields of a room event from its JSON; callers read the fields directly once
 * parse has run.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A rank, star or reward event of the room, shown in the chat.
 */
public class RoomEventParser extends BaseParser {

    public long userId;
    public String nickName;
    public String title;
    public String detail;
    public long roomId;
    public int giftCount;
    public String giftName;

    public RoomEventParser(JSONObject jo) {
        super(jo);
    }

    /**
     * Copies seven keys in one pass with the base read helpers; nothing is derived or checked
     * here, so a missing key yields whatever those helpers return.
     */
    public void parse() {
        userId = readLong("userId");
        nickName = readString("nickName");
        title = readString("title");
        detail = readString("detail");
        roomId = readLong("roomId");
        giftCount = readInt("giftCount");
        giftName = readString("giftName");
    }
}
