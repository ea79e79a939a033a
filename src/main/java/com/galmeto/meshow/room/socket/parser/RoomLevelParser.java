/*
 * Reads the room's new level from the level field when parse runs; getLevel returns zero before
 * that.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * The room's new level (message 10010202).
 */
public class RoomLevelParser extends BaseParser {
    private int level;

    public RoomLevelParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        level = readInt("level");
    }

    public int getLevel() {
        return level;
    }
}
