package com.galmeto.kkcommon.sns.message.parser2;

import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * Payloads of the host's room socket messages.
 */
public class PayloadParser {

    /**
     * The member card of tag 10010320 (the answer to MessageBuilder.createRoomJoinRequest), read as
     * RedirectEvent.MemberParser reads it.
     */
    public static class Reader extends RedirectEvent.MemberParser {

        public Reader(JSONObject jo) {
            super(jo);
        }

        public RoomMember getPayload() {
            return getMember();
        }
    }
}
