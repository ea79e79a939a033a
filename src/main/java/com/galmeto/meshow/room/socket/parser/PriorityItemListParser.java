/*
 * Reads a room message's list field into PriorityItem objects when parse runs and keeps them for
 * getItems.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.room.struct.PriorityItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The room's red packets (message 10010276).
 */
public class PriorityItemListParser extends BaseParser {
    /**
     * Starts empty, so getItems has a list before parse runs; parse then replaces it with
     * readList's result.
     */
    private ArrayList<PriorityItem> items = new ArrayList<>();

    public PriorityItemListParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        items = readList("list", PriorityItem.class);
    }

    public ArrayList<PriorityItem> getItems() {
        return items;
    }
}
