package com.galmeto.meshow.room.struct;

import java.util.List;

/**
 * A gift's honour wall ranking (RankingListRequest): the gift's icon and the ranked gifts, each
 * from a sender (s) to a receiver (d).
 */
public class GetHonorWallRankingListBean {

    public String giftIcon;
    public List<HonorWallRankingListBean> honorWallRankingList;

    public static class HonorWallRankingListBean {
        public long sUserId;
        public String sNickname;
        public String sPortrait;
        public long dUserId;
        public String dNickname;
        public String dPortrait;
        /** How many of the gift were sent at once. */
        public int count;
        /** When they were sent, in milliseconds. */
        public long time;
    }
}
