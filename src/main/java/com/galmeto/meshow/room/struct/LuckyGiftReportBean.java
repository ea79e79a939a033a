/*
 * Carries one lucky-gift report: the sender (userId, nickname), the room, the gift and its
 * catalog, a bean amount, a message tag and type, room source, screen type and a list of gift id
 * and count entries. It is a Serializable bean of getters and setters with no checks or logic.
 */
package com.galmeto.meshow.room.struct;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 中奖礼物上报
 */
@Keep
public class LuckyGiftReportBean implements Serializable {
    /**
     * The field name starts with a capital; getMsgTag and setMsgTag use it, and any serializer
     * that maps fields by name would use the key MsgTag.
     */
    private int MsgTag;
    private int userId;
    private int luckRoomId;
    private int beans;
    private int msgType;
    /**
     * roomSource and screenType are public and also have accessors, so direct writes and setter
     * writes reach the same field.
     */
    public int roomSource;
    private int giftId;
    private String nickname;
    private String catalogName;
    private int catalogId;
    public int screenType;
    private String giftName;

    /**
     * Starts as an empty list, so getLuckGift returns non-null until setLuckGift is given null.
     */
    private List<LuckGiftItem> luckGift = new ArrayList<>();


    public int getBeans() {
        return beans;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    /**
     * Returns the stored list itself, so changes made to it change this report.
     */
    public List<LuckGiftItem> getLuckGift() {
        return luckGift;
    }

    public int getLuckRoomId() {
        return luckRoomId;
    }

    public int getMsgTag() {
        return MsgTag;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRoomSource() {
        return roomSource;
    }

    public int getScreenType() {
        return screenType;
    }

    public int getUserId() {
        return userId;
    }

    public void setBeans(int beans) {
        this.beans = beans;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }


    public void setLuckGift(List<LuckGiftItem> luckGift) {
        this.luckGift = luckGift;
    }

    public void setLuckRoomId(int luckRoomId) {
        this.luckRoomId = luckRoomId;
    }

    public void setMsgTag(int msgTag) {
        this.MsgTag = msgTag;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Has no setters or value-taking constructor, so giftId and giftCount stay 0 unless something
     * writes the private fields directly, as field-based deserialization does.
     */
    public static class LuckGiftItem implements Serializable {
        private int giftId;
        private int giftCount;

        public int getGiftId2() {
            return giftId;
        }

        public int getGiftCount() {
            return giftCount;
        }

    }
}
