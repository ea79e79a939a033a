/*
 * Carries one lucky-gift win: the user, room, gift, bean amount, a hit id and the list of won
 * gifts with their counts. The class, every accessor and the nested LuckGiftBean are marked @Keep,
 * so app shrinking keeps them by name. toString prints every field, nesting each LuckGiftBean's
 * own toString.
 */
package com.galmeto.meshow.room.struct;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 中奖礼物返回
 */
@Keep
public class LuckyGiftWinningBean implements Serializable {
    private int MsgTag;
    private int userId;
    private int luckRoomId;
    private int giftId;
    private String nickname;
    private int beans;
    private String hitId;

    /**
     * Starts empty, so getLuckGift is non-null until setLuckGift stores null; toString then prints
     * luckGift=null.
     */
    private List<LuckGiftBean> luckGift = new ArrayList<>();


    @Keep
    public int getBeans() {
        return beans;
    }

    @Keep
    public int getGiftId() {
        return giftId;
    }

    @Keep
    public String getHitId() {
        return hitId;
    }

    @Keep
    public List<LuckGiftBean> getLuckGift() {
        // Returns the stored list itself, not a copy.
        return luckGift;
    }

    @Keep
    public int getLuckRoomId() {
        return luckRoomId;
    }

    @Keep
    public int getMsgTag() {
        return MsgTag;
    }

    @Keep
    public String getNickname() {
        return nickname;
    }

    @Keep
    public int getUserId() {
        return userId;
    }

    @Keep
    public void setBeans(int beans) {
        this.beans = beans;
    }

    @Keep
    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    @Keep
    public void setHitId(String hitId) {
        this.hitId = hitId;
    }

    @Keep
    public void setLuckGift(List<LuckGiftBean> luckGift) {
        this.luckGift = luckGift;
    }

    @Keep
    public void setLuckRoomId(int luckRoomId) {
        this.luckRoomId = luckRoomId;
    }

    @Keep
    public void setMsgTag(int msgTag) {
        this.MsgTag = msgTag;
    }

    @Keep
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Keep
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Keep
    public static class LuckGiftBean implements Serializable {
        private int giftId;
        private int giftCount;

        @Keep
        public int getGiftCount() {
            return giftCount;
        }

        @Keep
        public int getGiftId() {
            return giftId;
        }

        @Keep
        public void setGiftCount(int giftCount) {
            this.giftCount = giftCount;
        }

        @Keep
        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        @Keep
        public LuckGiftBean(int giftId, int giftCount) {
            this.giftId = giftId;
            this.giftCount = giftCount;
        }

        @Override
        public String toString() {
            // E.g. giftId 3 and giftCount 2 give LuckGiftBean{giftId=3, giftCount=2}.
            return "LuckGiftBean{" +
                    "giftId=" + giftId +
                    ", giftCount=" + giftCount +
                    '}';
        }
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null nickname prints as nickname='null'; the list prints
        // in ArrayList form, e.g. luckGift=[LuckGiftBean{giftId=3, giftCount=2}].
        return "LuckyGiftWinningBean{" +
                "MsgTag=" + MsgTag +
                ", userId=" + userId +
                ", luckRoomId=" + luckRoomId +
                ", giftId=" + giftId +
                ", nickname='" + nickname + '\'' +
                ", beans=" + beans +
                ", hitId='" + hitId + '\'' +
                ", luckGift=" + luckGift +
                '}';
    }
}
