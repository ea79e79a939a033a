/*
 * Turns an incoming message into a request task and delivers it by the "BaseKKPushRoom" tag
 * through CallbackManager. The only value carried over is whether the message's isRequest field
 * equals 1. handle always returns true.
 */
package com.galmeto.kkpush.room.handler;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.MessageHandler;

import org.json.JSONObject;

public class RequestFlagHandler implements MessageHandler {

    @Override
    public boolean handle(int what, JSONObject message) {

        // optInt returns 0 when isRequest is missing or is not a number. Only exactly 1 sets the
        // request flag, so values such as 2 or -1 leave it unset.
        final int requestFlag = message.optInt("isRequest" , 0);
        RequestTask task = new RequestTask() {
            @Override
            public int getTaskType() {
                // This fixed task type differs from the one RoomStartHandler sends under the same
                // tag.
                return -65500;
            }

            @Override
            public CallMessage createMessage() {
                CallMessage message = new CallMessage();
                if (1 == requestFlag) {
                    message.setRequest(true);
                }
                return message;
            }
        };
        CallbackManager.getInstance().deliverByTag("BaseKKPushRoom", task);
        return true;
    }
}
