/*
 * Copies room change values from the wrapped JSON into public fields, then mirrors three of them
 * into roomId, userId and programName.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgRoomChangeParser extends BaseParser {
    public long carouselRoomId;
    public String roomName;
    public int screenType;
    public long upActorId;
    public int roomSource;
    /** The same values as carouselRoomId, upActorId and roomName, under the names other readers use. */
    public long roomId;
    public long userId;
    public String programName;
    public int streamType;

    public ProgRoomChangeParser(JSONObject jo) {
        super(jo);
    }


    public void parse() {
        Logger.logDebug("ProgRoomChangeParser", "ProgRoomChangeParser  parse jo = " + json);
        upActorId = json.optLong("upActorId");
        long downActorId = json.optLong("downActorId");
        // The JSON key is spelled "carouseRoomId", unlike the field it fills.
        carouselRoomId = json.optLong("carouseRoomId");
        screenType = json.optInt("screenType");
        roomSource = json.optInt("roomSource");
        streamType = json.optInt("streamType");
        roomId = carouselRoomId;
        userId = upActorId;
        // getString throws when "roomName" is missing, leaving roomName and programName null. The
        // numeric fields above are already set by then and default to 0 when absent.
        try {
            roomName = json.getString("roomName");
            programName = roomName;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
