/*
 * Serializable wrapper of a single roomId, built empty (roomId 0) or with the given id.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RoomIdBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long roomId;

    public RoomIdBean() {
    }

    public RoomIdBean(long roomId) {
        this.roomId = roomId;
    }
}
