/*
 * Bean of getter and setter pairs for a user id, gender, portrait URL and reward count; each field
 * keeps its Java default, 0 or null, until its setter runs.
 */
package com.galmeto.meshow.room.struct;

public class EventListener {
    public void setCode(int retCode) {

    }

    public void setMessage(String msg) {

    }

    public void setLevel(int iValue) {

    }

    public void setTimestamp(long timestamp) {

    }

    // A user who rewarded a news item (NewsDetailParser's newsRewardList).
    private long userId;
    private int gender;
    private String portraitUrl;
    /**
     * An int, so reward counts above 2,147,483,647 do not fit.
     */
    private int rewardCount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }
}
