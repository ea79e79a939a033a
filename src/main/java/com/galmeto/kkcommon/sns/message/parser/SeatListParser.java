/*
 * Reads the room's "seats" array as a list of SeatInfo through BaseParser.readList; seats is null
 * until parse has been called.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.struct.SeatInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The seats of the room.
 */
public class SeatListParser extends BaseParser {

    public ArrayList<SeatInfo> seats;

    public SeatListParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        seats = readList("seats", SeatInfo.class);
    }
}
