/*
 * Turns an ordered member list message into one RoomOrderList, building each member from the list
 * array and adding the start and total read from their own fields.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.parser.RoomOrderList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The room's ordered member list (message 10010367): a page of members, its start and the total.
 */
public class RoomOrderListParser extends BaseParser {
    private RoomOrderList orderList;

    public RoomOrderListParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        ArrayList<RoomMember> members = new ArrayList<>();
        // optJSONArray gives null when the field is missing or not an array, and in that case the
        // member list stays empty instead of failing.
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                RoomMember member = toMember(array.optJSONObject(i));
                // Entries that toMember returns null for are dropped, so members can be shorter
                // than the array while start and total stay as sent.
                if (member != null) {
                    members.add(member);
                }
            }
        }
        orderList = new RoomOrderList(members, readInt("start"), readInt("total"));
    }

    public RoomOrderList getOrderList() {
        return orderList;
    }
}
