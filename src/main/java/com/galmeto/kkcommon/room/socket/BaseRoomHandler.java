/*
 * Handles a room socket message by parsing actor info from its JSON and delivering it, as task
 * type -65486, to the callbacks registered under the tag "BaseKKRoom".
 */
package com.galmeto.kkcommon.room.socket;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.MessageHandler;
import com.galmeto.kkcommon.sns.parser2.ActorInfoParser;
import com.galmeto.kkcommon.sns.parser.CallMessage;

import org.json.JSONObject;

public class BaseRoomHandler implements MessageHandler {

    @Override
    public boolean handle(int code, final JSONObject json) {
        // Parsing happens here on the handling thread; createMessage only reads the parsed
        // actorInfo when the task is turned into a message.
        final ActorInfoParser parser = new ActorInfoParser(json);
        parser.parse();
        RequestTask requestTask = new RequestTask() {
            @Override
            public CallMessage createMessage() {
                CallMessage callMessage = new CallMessage();
                callMessage.setActorInfo(parser.actorInfo);
                return callMessage;
            }

            @Override
            public int getTaskType() {
                return -65486;
            }
        };
        CallbackManager.getInstance().deliverByTag("BaseKKRoom", requestTask);
        // Returns false even though the message was delivered.
        return false;
    }
}
