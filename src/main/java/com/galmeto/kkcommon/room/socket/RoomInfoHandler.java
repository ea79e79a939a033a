/*
 * Turns a room-info socket message into a LiveRoomInfo and submits it through CallbackManager as a
 * request task of type -65533. Two stats events are logged before parsing, and the method always
 * returns true.
 */
package com.galmeto.kkcommon.room.socket;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.MessageHandler;
import com.galmeto.kkcommon.sns.parser2.RoomInfoParser;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.StatsUtil;

import org.json.JSONObject;

public class RoomInfoHandler implements MessageHandler {
    @Override
    public boolean handle(int code, final JSONObject json) {
        StatsUtil.logEvent("ws_roomInfo_cost");
        StatsUtil.logEvent("click_to_ui");
        RoomInfoParser parser = new RoomInfoParser(json);
        parser.parse();
        LiveRoomInfo roomInfo = parser.getRoomInfo();
        // The task captures the object returned by clone(), not the parser's instance; if
        // getRoomInfo() returns null, this line throws.
        roomInfo = roomInfo.clone();
        final LiveRoomInfo finalRoomInfo = roomInfo;
        RequestTask requestTask = new RequestTask() {
            @Override
            public CallMessage createMessage() {
                CallMessage callMessage = new CallMessage();
                callMessage.setRoomInfo(finalRoomInfo);
                return callMessage;
            }

            // It has no @Override, so it takes effect only if RequestTask declares a matching
            // method.
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public int getTaskType() {
                return -65533;
            }
        };
        CallbackManager.getInstance().submitRequest(requestTask);
        return true;
    }
}
