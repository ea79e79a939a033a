/*
 * Reads a room socket response keyed by ErrTag rather than TagCode. On ErrTag 0 it stores the room
 * id, room source and socket URL in public fields, and otherwise it logs the code. Either way the
 * code is returned, and a response without ErrTag returns -1.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class RoomSocketParser extends ResponseParser
{
    private static final String TAG = "n";
    public String webSocketUrl;
    public int roomId, roomSource;

    @Override
    public long parse(String messageString)
    {
        long ret = -1;

        try
        {
            Logger.logVerbose("dev", "socket json = " + messageString);
            json = NBSJSONObjectInstrumentation.init(messageString);
            if (json.has("ErrTag"))
            {
                long errTag = readInt("ErrTag");
                if (errTag == 0)
                {
                    roomId = readInt("roomId");
                    readInt("screenType", 2);
                    roomSource = readInt("roomSource", -1);
                    this.webSocketUrl = readString("ws");
                    if(json.has("permit"))
                    {
                        json.optInt("permit", 1);
                    }
                }
                else
                {
                    Logger.logWarning(TAG, "get room soeket failed:" + errTag);
                }
                // The result is set only after the branch, so a failure while reading the room
                // fields returns -1 even when ErrTag was 0.
                ret = errTag;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
}
