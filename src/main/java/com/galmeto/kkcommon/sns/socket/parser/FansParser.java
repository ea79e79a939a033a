package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A user who joined the fans of the host (under "user").
 */
public class FansParser extends BaseParser {

    private RoomMember fansInfo;

    public FansParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        fansInfo = readMember("user");
    }

    public RoomMember getFansInfo() {
        return fansInfo;
    }
}
