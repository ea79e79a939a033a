/*
 * Acts only on socket code 10010250: it reads a mode value and screen details from the JSON and
 * submits them as a task of type -65534. Any other code returns false without doing anything.
 */
package com.galmeto.kkcommon.room.socket;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.MessageHandler;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomModeFilter implements MessageHandler{

    private boolean sendRoomModeRequest(JSONObject json) {
        // The mode read from key "a" is 0 when the key is absent. It also stays 0 when the value
        // cannot be read as an int, after the stack trace is printed.
        int fullscreen = 0;
        if (json.has("a")) {
            try {
                fullscreen = json.getInt("a");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Copied into an effectively final local so that the anonymous task can capture it.
        int finalFullscreen = fullscreen;

        // When missing, screenType defaults to 1, liveTime to 0 and roomSource to 0. The flag
        // passed on is true only for screenType 1; for example, screenType 2 gives false.
        int screenType = json.optInt("screenType", 1);
        long liveTime = json.optLong("liveTime");
        int roomSource = json.optInt("roomSource", 0);

        RequestTask requestTask = new RequestTask() {
            @Override
            public CallMessage createMessage() {

                CallMessage callMessage = new CallMessage();
                callMessage.setMode(finalFullscreen);
                callMessage.setFlag(screenType == 1);
                callMessage.setLiveTime(liveTime);
                callMessage.putInt("roomSource", roomSource);
                callMessage.putInt("screenType", screenType);
                return callMessage;
            }

            @Override
            public int getTaskType() {
                return -65534;
            }
        };
        CallbackManager.getInstance().submitRequest(requestTask);
        return true;
    }

    @Override
    public boolean handle(int code, final JSONObject json) {
        Logger.logVerbose("RoomModeFilter"," ==RoomModeFilter = "+json);
        if (code == 10010250){
            return sendRoomModeRequest(json);
        }
        return false;
    }
}
