/*
 * A room list entry made up of an id, name, cover, online count, a flag and an optional
 * RoomDetailInfo, which stays null until setRoomDetail runs. The online count is kept in
 * onlineCnt, while its accessors are named getOnlineCount and setOnlineCount.
 */
package com.galmeto.meshow.struct;

public class RoomEntry {

    private long roomId;
    private int onlineCnt;
    private String roomName;
    private String roomCover;
    private int flag;
    private RoomDetailInfo roomDetail;

    public int getOnlineCount() {
        return onlineCnt;
    }

    /**
     * Returns the stored detail object itself, so changes made through it show in this entry.
     */
    public RoomDetailInfo getRoomDetail() {
        return roomDetail;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomCover() {
        return roomCover;
    }

    public int getFlag() {
        return flag;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setOnlineCount(int onlineCnt) {
        this.onlineCnt = onlineCnt;
    }

    public void setRoomDetail(RoomDetailInfo roomDetail) {
        this.roomDetail = roomDetail;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomCover(String roomCover) {
        this.roomCover = roomCover;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

}
