package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.LiveRoomInfo;

public class RoomStatus extends LiveRoomInfo {
    /**
     * Adds start, end and status fields on top of LiveRoomInfo.
     */
    public long roomStartTime;
    public long roomEndTime;
    public int roomStatus;
}
