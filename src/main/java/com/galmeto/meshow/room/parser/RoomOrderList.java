package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

/**
 * A page of the top gifters of a room: its members (from start on) and their total.
 */
public class RoomOrderList {

    private final ArrayList<RoomMember> members;
    private final int start;
    private final int totalCount;

    public RoomOrderList(ArrayList<RoomMember> members, int start, int totalCount) {
        this.members = members;
        this.start = start;
        this.totalCount = totalCount;
    }

    public ArrayList<RoomMember> getMembers() {
        return members;
    }

    public int getStart() {
        return start;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
