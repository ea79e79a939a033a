/*
 * Holds one room's details (status, notice, type, online count, start time, title, owner and
 * cover) together with its seat list, and in the same object the fields of one guard type with its
 * price options. Both lists hold SeatInfo, with seats using its seat fields and priceList its
 * price-option fields. Getters return the stored values and the setters store what they are given.
 */
package com.galmeto.meshow.struct;

import java.util.ArrayList;
import java.util.List;

public class RoomDetailInfo {

    private int status;
    private String notice;
    private int roomType;
    private int onlineCount;
    private long startTime;
    private String title;
    private String ownerName;
    private String ownerAvatar;
    private String coverUrl;

    /**
     * Starts as an empty list, so getSeats returns a list on a fresh object. setSeats replaces it
     * with the caller's list itself, null included, after which the caller and this object share
     * one list.
     */
    private List<SeatInfo> seats = new ArrayList<>();

    /**
     * Leaves every field except seats at its Java default, which is 0 for numbers and null for
     * references.
     */
    public RoomDetailInfo() {
    }

    public int getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public int getRoomType() {
        return roomType;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public String getTitle() {
        return title;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Returns the stored list, not a copy, so adding to it changes this object's seats.
     */
    public List<SeatInfo> getSeats() {
        return seats;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setSeats(List<SeatInfo> seats) {
        this.seats = seats;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public void setLegacyTime(long legacyTime) {}

    public void setLegacyName(String legacyName) {}

    public void setLegacyCode(int legacyCode) {}

    public void setLegacyTag(String legacyTag) {}

    public void setLegacyKey(String legacyKey) {}

    public void setLegacyToken(String legacyToken) { }

    // A guard type of the guard list (GuardInfoParser): its car, icons and price options.
    private int guardId;
    private String guardName;
    private int guardLevel;
    private int guardCarId;
    private String guardCarUrl;
    private String phoneIconUrl;
    private String webIconUrl;
    /**
     * Unlike seats, this starts null, so callers need a null check before iterating until
     * setPriceList has run.
     */
    private List<SeatInfo> priceList;

    public int getGuardId() {
        return guardId;
    }

    public void setGuardId(int guardId) {
        this.guardId = guardId;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    public int getGuardCarId() {
        return guardCarId;
    }

    public void setGuardCarId(int guardCarId) {
        this.guardCarId = guardCarId;
    }

    public String getGuardCarUrl() {
        return guardCarUrl;
    }

    public void setGuardCarUrl(String guardCarUrl) {
        this.guardCarUrl = guardCarUrl;
    }

    public String getPhoneIconUrl() {
        return phoneIconUrl;
    }

    public void setPhoneIconUrl(String phoneIconUrl) {
        this.phoneIconUrl = phoneIconUrl;
    }

    public String getWebIconUrl() {
        return webIconUrl;
    }

    public void setWebIconUrl(String webIconUrl) {
        this.webIconUrl = webIconUrl;
    }

    public List<SeatInfo> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<SeatInfo> priceList) {
        this.priceList = priceList;
    }
}
