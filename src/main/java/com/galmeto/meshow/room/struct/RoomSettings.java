package com.galmeto.meshow.room.struct;

public class RoomSettings {
    /**
     * Plain public fields; nothing checks maxSeats or mode.
     */
    public long createTime, updateTime;
    public String title, description;
    public int mode, maxSeats;
}
