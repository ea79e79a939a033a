/*
 * First stop for incoming room socket messages. For each message code it returns true when the
 * message was filtered here and false for codes it does not handle. Member messages are parsed and
 * offered to RoomDataCache. Room, room-info, mode and redirect codes go to a new handler object on
 * every call, and that handler's result is returned.
 */
package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.room.socket.BaseRoomHandler;
import com.galmeto.kkcommon.room.socket.RoomInfoHandler;
import com.galmeto.kkcommon.room.socket.RoomModeFilter;
import com.galmeto.kkcommon.room.socket.RoomRedirectHandler;
import com.galmeto.kkcommon.sns.message.MessageHandler;
import com.galmeto.kkcommon.sns.message.parser.member.RoomMemberParser;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * filter messages here
 */

public class MessageFilter implements MessageHandler {

    @Override
    public boolean handle(int what, JSONObject content) {
        Logger.logVerbose("", "1130-filter " + what + "  content:  " + NBSJSONObjectInstrumentation.toString(content));
        boolean filtered = false;
        switch (what) {
            case 10010320:
                RoomMemberParser parser = new RoomMemberParser(content);
                parser.parse();
                // The message counts as filtered only when some pending RoomDataCache request took
                // this member.
                if (RoomDataCache.resolve(parser.getMember())) {
                    filtered = true;
                }
                break;
            case 10010204:
                filtered = new BaseRoomHandler().handle(what, content);
                break;
            case 10010250:
                filtered = new RoomInfoHandler().handle(what, content);
                break;
            case 10010809:
                filtered = new RoomModeFilter().handle(what, content);
                break;
            case 10010210:
            // Both codes go to the same redirect handler.
            case 10010326:
                filtered = new RoomRedirectHandler().handle(what, content);
                break;
            default:
                break;
        }
        return filtered;
    }
}
