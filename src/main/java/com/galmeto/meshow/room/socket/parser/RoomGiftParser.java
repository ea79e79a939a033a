/*
 * Reads one gift batch message into five fields: the sending and receiving members, the gift id
 * and name, and the count. parse fills them and the getters return them unchanged.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A batch of gifts sent in the room (message 10010366): sender, receiver, gift and count.
 */
public class RoomGiftParser extends BaseParser {
    private RoomMember sender;
    private RoomMember receiver;
    private int giftId;
    private String giftName;
    private int count;

    public RoomGiftParser(JSONObject jo) {
        super(jo);
    }

    /**
     * Until this runs, the members and name stay null and the id and count stay zero; the members
     * are read from nested objects through readMember.
     */
    public void parse() {
        sender = readMember("sender");
        receiver = readMember("receiver");
        giftId = readInt("giftId");
        giftName = readString("giftName");
        count = readInt("count");
    }

    public RoomMember getSender() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getCount() {
        return count;
    }
}
