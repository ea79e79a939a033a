package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A socket message of the users of a room: a page of its members (from startIndex, after the
 * user lastUserId), their total, the users, viewers and guests counted, and those who said hi.
 */
public class RoomNobleMemberParser extends BaseParser {

    private final ArrayList<RoomMember> members = new ArrayList<>();
    private final ArrayList<RoomMember> sayHiMembers = new ArrayList<>();
    private int totalCount;
    private int startIndex;
    private int lastUserId;
    private int userCount;
    private int viewerCount;
    private int guestCount;

    public RoomNobleMemberParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        totalCount = readInt("total");
        startIndex = readInt("start");
        lastUserId = readInt("lastUserId");
        userCount = readInt("userCount");
        viewerCount = readInt("viewerCount");
        guestCount = readInt("guestCount");
        readMembers("userList", members);
        readMembers("sayHiList", sayHiMembers);
    }

    private void readMembers(String key, ArrayList<RoomMember> into) {
        into.clear();
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            RoomMember member = toMember(array.optJSONObject(i));
            if (member != null) {
                into.add(member);
            }
        }
    }

    /** The members of this page. */
    public ArrayList<RoomMember> getMembers() {
        return members;
    }

    /** The members of this page (as getMembers). */
    public ArrayList<RoomMember> getMemberList() {
        return members;
    }

    public ArrayList<RoomMember> getSayHiMembers() {
        return sayHiMembers;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getLastUserId() {
        return lastUserId;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public int getGuestCount() {
        return guestCount;
    }
}
