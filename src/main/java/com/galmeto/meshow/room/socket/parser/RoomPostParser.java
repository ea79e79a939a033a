/*
 * Reads the room's seats from the seats field into RoomSeat objects when parse runs, for getSeats.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.room.struct.RoomSeat;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The room's seats (message 10010239).
 */
public class RoomPostParser extends BaseParser {
    /**
     * Empty before parse runs, then replaced by readList's result.
     */
    private ArrayList<RoomSeat> seats = new ArrayList<>();

    public RoomPostParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        seats = readList("seats", RoomSeat.class);
    }

    public ArrayList<RoomSeat> getSeats() {
        return seats;
    }
}
