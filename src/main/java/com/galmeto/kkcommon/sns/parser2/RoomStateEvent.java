package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * A gift box state of the room (tags 10010376 to 10010378).
 */
public class RoomStateEvent extends BaseParser {

    public int roomType;
    public int status;

    public RoomStateEvent(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        roomType = readInt("roomType");
        status = readInt("status");
    }
}
