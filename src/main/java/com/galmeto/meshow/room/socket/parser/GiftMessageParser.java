/*
 * Reads a gift message's sender, receiver, gift name and count into fields when parse runs. The
 * getters only return those fields, so the members and name are null and the count zero until
 * then.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A gift sent or played in the room (messages 10010223 and 10010224): sender, receiver, gift
 * name and count.
 */
public class GiftMessageParser extends BaseParser {
    private RoomMember sender;
    private RoomMember receiver;
    private String giftName;
    private int giftCount;

    public GiftMessageParser(JSONObject jo) {
        super(jo);
    }

    /**
     * The two members come from nested objects through readMember, and the name and count come
     * from plain fields.
     */
    public void parse() {
        sender = readMember("sender");
        receiver = readMember("receiver");
        giftName = readString("giftName");
        giftCount = readInt("giftCount");
    }

    public RoomMember getSender() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftCount() {
        return giftCount;
    }
}
