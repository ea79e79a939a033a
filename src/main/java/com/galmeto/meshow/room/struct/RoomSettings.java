package com.galmeto.meshow.room.struct;

public class RoomSettings {
    /**
     * Plain public fields; nothing checks maxSeats or mode.
     */
    public long createTime, updateTime;
    public String title, description;
    public int mode, maxSeats;
    /**
     * A room as a rank list shows it (AlterRoomRankAdapter): its id, its actor's sex, avatar, name
     * and level, and the contribution counted for it.
     */
    public long roomId, contribution;
    public int sex, level;
    /** Its place in the rank list (1 for the first). */
    public int rank;
    public String avatar, name;
}
