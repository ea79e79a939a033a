package com.galmeto.meshow.room.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;

import java.util.List;

/**
 * A page of the treasure rewards (RewardListRequest) and how many there are in all.
 */
@Keep
public class RewardListBean extends BaseResponse {
    public int count;
    public List<RewardInfoBean> rewardInfo;

    /**
     * One reward: rewardState 0 while its round runs (until endTime, in seconds), 1 once drawn
     * (winnerId, winnerName, with the winner's gender and portrait); joinState 0 not joined, 1
     * payment pending, 2 joined; rewardType 1 paid in coins, 2 by wallet, 3 by a top-up, 4 by a
     * share.
     */
    @Keep
    public static class RewardInfoBean {
        public int rewardId;
        public String rewardName;
        public String rewardPath;
        public long joinCount;
        public int rewardState;
        public int joinState;
        public int rewardType;
        public long endTime;
        public long winnerId;
        public String winnerName;
        public int gender;
        public String userPortrait;
    }
}
