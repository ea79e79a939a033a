/*
 * Routes socket messages to push-room handling by action id and reports whether one was handled.
 * Two ids go to a freshly created handler each time, a third is parsed and resolved through
 * RoomDataCache, and every other id returns false.
 */
package com.galmeto.kkpush.room;

import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.sns.message.MessageHandler;
import com.galmeto.kkcommon.sns.message.parser2.PayloadParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.room.handler.RequestFlagHandler;
import com.galmeto.kkpush.room.handler.RoomStartHandler;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class PushMessageFilter implements MessageHandler {
    private static String TAG = "p";

    @Override
    public boolean handle(int actionId, JSONObject data) {
        boolean handled = false;
        // data must be non-null, since it is printed before the switch.
        Logger.logVerbose(TAG, "1130-filter "  + actionId + "  content:  " + data.toString());
        switch (actionId) {
            case 10010204:
                RoomStartHandler startHandler = new RoomStartHandler();
                handled = startHandler.handle(actionId, data);
                break;
            case 10010210:
                RequestFlagHandler requestFlagHandler = new RequestFlagHandler();
                handled = requestFlagHandler.handle(actionId, data);
                break;
            case 10010320:
                PayloadParser.Reader dataReader = new PayloadParser.Reader(data);
                // parse is called before getPayload so that the payload comes from this message's
                // data.
                dataReader.parse();
                handled = RoomDataCache.resolve(dataReader.getPayload());
                break;
        }
        return handled;
    }

}
