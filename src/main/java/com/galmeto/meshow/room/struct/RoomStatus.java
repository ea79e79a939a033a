package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.UserMedal;

import java.util.ArrayList;

public class RoomStatus extends LiveRoomInfo {
    /**
     * Adds start, end and status fields on top of LiveRoomInfo. liveState: 0 to come, 1 live, -2
     * or lower over; liveTime is the start.
     */
    public long liveTime;
    public long roomEndTime;
    public int liveState;
    /** Milliseconds from the server's time of the answer to the start. */
    public long remainingTime;
    /** Of a programme schedule: the milliseconds from the schedule's start to this actor's turn. */
    public long countdownMillis;
    public long programTime;
    /** Of a programme schedule: 1 for the actor that comes next. */
    public int nextFlag;

    private String introduce;
    private String bigPortraitUrl;
    private String signature;
    private String roomTheme;
    private int validId;
    private int validIdType;
    private int newValidIdType;
    private int validIdLight;
    private String validIdBackIcon;
    private int validIdIconType;
    private int followCount;
    private int liveVideoQuality;
    private String followedIds;
    private ArrayList<UserMedal> noWearMedals;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getBigPortraitUrl() {
        return bigPortraitUrl;
    }

    public void setBigPortraitUrl(String bigPortraitUrl) {
        this.bigPortraitUrl = bigPortraitUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRoomTheme() {
        return roomTheme;
    }

    public void setRoomTheme(String roomTheme) {
        this.roomTheme = roomTheme;
    }

    /** The lucky id of the room's actor, its kinds, whether it shines, and its badge. */
    public int getValidId() {
        return validId;
    }

    public void setValidId(int validId) {
        this.validId = validId;
    }

    public int getValidIdType() {
        return validIdType;
    }

    public void setValidIdType(int validIdType) {
        this.validIdType = validIdType;
    }

    public int getNewValidIdType() {
        return newValidIdType;
    }

    public void setNewValidIdType(int newValidIdType) {
        this.newValidIdType = newValidIdType;
    }

    public int getValidIdLight() {
        return validIdLight;
    }

    public void setValidIdLight(int validIdLight) {
        this.validIdLight = validIdLight;
    }

    public String getValidIdBackIcon() {
        return validIdBackIcon;
    }

    public void setValidIdBackIcon(String validIdBackIcon) {
        this.validIdBackIcon = validIdBackIcon;
    }

    public int getValidIdIconType() {
        return validIdIconType;
    }

    public void setValidIdIconType(int validIdIconType) {
        this.validIdIconType = validIdIconType;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getLiveVideoQuality() {
        return liveVideoQuality;
    }

    public void setLiveVideoQuality(int liveVideoQuality) {
        this.liveVideoQuality = liveVideoQuality;
    }

    /** The ids (as the server lists them) that the room follows. */
    public String getFollowedIds() {
        return followedIds;
    }

    public void setFollowedIds(String followedIds) {
        this.followedIds = followedIds;
    }

    /** The medals the actor has but does not wear. */
    public ArrayList<UserMedal> getNoWearMedals() {
        return noWearMedals;
    }

    public void setNoWearMedals(ArrayList<UserMedal> noWearMedals) {
        this.noWearMedals = noWearMedals;
    }
}
