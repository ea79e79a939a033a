/*
 * A BaseResponse subclass with one session's figures: level and experience, duration, popularity,
 * income, fansIncrement and shareCount, a giftRank list, a portraitPrefix and a liveId.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveStatBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int level;
    public int upgradeNeedExp;
    public int currExp;
    /**
     * expIncrement is a String, while the other experience values are ints.
     */
    public String expIncrement;
    public long liveDuration;
    public long totalPopularity;
    public long income;
    public long fansIncrement;
    public int shareCount;
    public ArrayList<GiftRank> giftRank;
    public String portraitPrefix;
    public String liveId;

    /**
     * One giver in the ranking: id, nickname, portrait, level, rank, score, and an isFirstSend int
     * flag.
     */
    public static class GiftRank implements Serializable {
        public long userId;
        public int score;
        public int isFirstSend;
        public String nickname;
        public int rank;
        public int level;
        public String portrait;
    }
}
