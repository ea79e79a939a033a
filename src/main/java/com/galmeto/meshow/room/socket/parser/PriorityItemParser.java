package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.meshow.room.struct.PriorityItem;

import org.json.JSONObject;

/**
 * One red packet announced in the room (message 10010275); the message itself is the item.
 */
public class PriorityItemParser extends BaseParser {
    private PriorityItem item;

    public PriorityItemParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        item = GsonUtils.fromJson(json.toString(), PriorityItem.class);
    }

    public PriorityItem getItem() {
        return item;
    }
}
