/*
 * Holds a room's id, name, state, cover and counts, with a list of PkFansInfo items.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class RoomSummary {
    public long roomId;
    public String roomName;
    public int state;
    public long time;
    public String cover;
    public int category;
    public int count;
    /**
     * Starts at -5 rather than 0 until assigned.
     */
    public int maxSize = -5;
    public ArrayList<PkFansInfo> items;

    public long userId;
    public long giftId;
}
