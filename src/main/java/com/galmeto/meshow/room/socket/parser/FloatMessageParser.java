/*
 * Reads the floating messages of a room socket message from its list field into FloatMessage
 * objects when parse runs, and keeps them for getMessages.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.room.struct.FloatMessage;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The floating messages of the room (message 50010201).
 */
public class FloatMessageParser extends BaseParser {
    /**
     * Starts empty, so getMessages returns a list rather than null before parse runs; parse
     * replaces it with what readList returns.
     */
    private ArrayList<FloatMessage> messages = new ArrayList<>();

    public FloatMessageParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        messages = readList("list", FloatMessage.class);
    }

    public ArrayList<FloatMessage> getMessages() {
        return messages;
    }
}
