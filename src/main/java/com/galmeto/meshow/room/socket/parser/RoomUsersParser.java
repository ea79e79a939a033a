/*
 * Reads the room's post list and a count from a room message. The count is read from its own
 * field, separately from the list, so it need not match the list's size.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.room.chat.RoomPost;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The room's posts with their count (message 10010368).
 */
public class RoomUsersParser extends BaseParser {
    private int count;
    /**
     * Empty before parse runs, then replaced by readList's result.
     */
    private ArrayList<RoomPost> users = new ArrayList<>();

    public RoomUsersParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        count = readInt("count");
        users = readList("list", RoomPost.class);
    }

    public int getCount() {
        return count;
    }

    public ArrayList<RoomPost> getUsers() {
        return users;
    }
}
