/*
 * Reads a list of PriorityItem and its title from a room message; parse fills both fields and the
 * getters return them as they are.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.room.struct.PriorityItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A titled list of the room's red packets (message 10010277).
 */
public class PriorityListParser extends BaseParser {
    /**
     * Empty before parse runs, so getItems has a list to return, while title stays null until
     * then.
     */
    private ArrayList<PriorityItem> items = new ArrayList<>();
    private String title;

    public PriorityListParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        items = readList("list", PriorityItem.class);
        title = readString("title");
    }

    public ArrayList<PriorityItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
