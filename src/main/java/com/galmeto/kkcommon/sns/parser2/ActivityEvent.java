package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * The credit info of tag 10010300 and the member it belongs to.
 */
public class ActivityEvent extends BaseParser {

    private RoomMember member;

    public ActivityEvent(JSONObject jo) {
        super(jo);
    }

    public RoomMember getMember() {
        return member;
    }

    public void parse() {
        member = readMember("member");
    }
}
