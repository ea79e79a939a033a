package com.galmeto.meshow.room.struct;

import java.io.Serializable;

public class RoomProfile implements Serializable {
    /**
     * No serialVersionUID is declared, so adding or renaming a field changes the serialized form.
     */
    public long roomId, anchorId, createTime;
    public long startTime, endTime;
    public int type;
    public String name, notice, cover, region, language;
}
