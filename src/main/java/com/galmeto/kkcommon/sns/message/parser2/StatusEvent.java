/*
 * Reads a room's id, name, cover, sex, state and count into one RoomSpec, which is null before
 * parse and again after clear.
 */
package com.galmeto.kkcommon.sns.message.parser2;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomSpec;

import org.json.JSONObject;

/**
 * The room status of tag 10010393.
 */
public class StatusEvent extends BaseParser {

    private RoomSpec roomSpec;

    public StatusEvent(JSONObject jo) {
        super(jo);
    }

    public RoomSpec getRoomSpec() {
        return roomSpec;
    }

    public void parse() {
        // The arguments must follow the order of the RoomSpec constructor's parameters.
        roomSpec = new RoomSpec(readLong("roomId"), readString("roomName"), readString("cover"),
                readInt("sex"), readInt("state"), readInt("count"));
    }

    @Override
    public void clear() {
        super.clear();
        roomSpec = null;
    }
}
