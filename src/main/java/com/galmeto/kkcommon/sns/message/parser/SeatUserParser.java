package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomUserInfo;

import org.json.JSONObject;

/**
 * A user at a seat position.
 */
public class SeatUserParser extends BaseParser {

    public long userId;
    public int position;

    public SeatUserParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        userId = readLong("userId");
        position = readInt("position");
    }

    /** The seat taken, as the seat listeners take it: the user at the seat's number. */
    public RoomUserInfo getSeat() {
        RoomUserInfo seat = new RoomUserInfo();
        seat.setUserId(userId);
        seat.seatIndex = position;
        return seat;
    }
}
