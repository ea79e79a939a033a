package com.galmeto.kkcommon.sns.message.parser.member;

import com.galmeto.kkcommon.sns.message.parser2.RedirectEvent;

import org.json.JSONObject;

/**
 * The member that a room switch message (tag 10010320) names, read as RedirectEvent.MemberParser
 * reads it.
 */
public class RoomMemberParser extends RedirectEvent.MemberParser {

    public RoomMemberParser(JSONObject jo) {
        super(jo);
    }
}
