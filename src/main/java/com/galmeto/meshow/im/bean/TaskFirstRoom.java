package com.galmeto.meshow.im.bean;

/**
 * The first room of the popular list, kept as JSON so that a group task that asks the user to
 * watch a room can open it: its id, source and stream type.
 */
public class TaskFirstRoom {
    public long roomId;
    public int roomSource;
    public int streamType;

    public TaskFirstRoom(long roomId, int roomSource, int streamType) {
        this.roomId = roomId;
        this.roomSource = roomSource;
        this.streamType = streamType;
    }
}
