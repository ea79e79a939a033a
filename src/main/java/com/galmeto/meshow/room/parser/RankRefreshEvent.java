package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * The socket message that the gift counter of the room changed: the rank lists are to be loaded
 * again. It carries the room and the new count.
 */
public class RankRefreshEvent extends BaseParser {

    public long roomId;
    public long count;

    public RankRefreshEvent(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        roomId = readLong("roomId");
        count = readLong("count");
    }
}
