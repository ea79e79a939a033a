package com.galmeto.meshow.room.entry;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.room.config.RoomConfig;

/**
 * A room to enter together with the list it was picked from.
 */
public class RoomTarget extends RoomNode {

    public RoomConfig roomParams;
}
