/*
 * Parses room info out of an incoming message and delivers it by the "BaseKKPushRoom" tag, wrapped
 * in a request task. Parsing happens right away in handle, and the task holds a clone of the
 * parsed LiveRoomInfo, not the parser's own object. handle always returns true.
 */
package com.galmeto.kkpush.room.handler;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.MessageHandler;
import com.galmeto.kkcommon.sns.parser2.RoomInfoParser;
import com.galmeto.kkcommon.struct.LiveRoomInfo;

import org.json.JSONObject;

/**
 * 解析房间信息并转发给推流房间。
 */
public class RoomStartHandler implements MessageHandler {

    @Override
    public boolean handle(int what, JSONObject message) {

        RoomInfoParser parser = new RoomInfoParser(message);
        parser.parse();
        LiveRoomInfo roomInfo = parser.getRoomInfo().clone();
        RequestTask task = new RequestTask() {
            @Override
            public int getTaskType() {
                // This fixed task type differs from the one RequestFlagHandler sends under the
                // same tag.
                return -65533;
            }

            @Override
            public CallMessage createMessage() {
                CallMessage message = new CallMessage();
                // Every CallMessage built by this task carries the same cloned LiveRoomInfo
                // instance, which was captured when handle ran.
                message.setRoomInfo(roomInfo);
                return message;
            }
        };
        CallbackManager.getInstance().deliverByTag("BaseKKPushRoom", task);
        return true;
    }
}
