/*
 * Holds a room's type, title, owner, status, start and end times and cover, each with a getter and
 * setter, plus the fields of a VIP offer that have getters only.
 */
package com.galmeto.meshow.room.struct;

public class RoomDetail {
    private int type;
    private String title;
    private String owner;
    private int status;
    /**
     * Plain longs, with no check that endTime follows startTime and no fixed unit.
     */
    private long startTime;
    private long endTime;
    private String cover;
    /** A VIP offered to the user in the room: who offers it, which VIP, for how long, its price. */
    private long inviterId;
    private String inviterName;
    private int vipId;
    private String vipIcon;
    private int vipDays;
    /**
     * A long, so large prices fit without int overflow.
     */
    private long price;
    private String orderId;

    /**
     * No method in this class assigns the offer fields read from here to getOrderId, so they
     * return 0 or null unless the fields are written directly, as field-based deserialization can.
     */
    public long getInviterId() {
        return inviterId;
    }

    public String getInviterName() {
        return inviterName;
    }

    public int getVipId() {
        return vipId;
    }

    public String getVipIcon() {
        return vipIcon;
    }

    public int getVipDays() {
        return vipDays;
    }

    public long getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCover() {
        return cover;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setReserved1(long timestamp) {

    }

    public void setReserved2(long timestamp) {

    }

    public void setReserved3(long timestamp) {

    }
}
