package com.galmeto.meshow.room.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;

/**
 * One treasure reward in detail (RewardInfoRequest). The states and types are those of
 * RewardListBean.RewardInfoBean; rewardPrice is what joining costs (coins or PKR by type),
 * rewardValue what the reward is worth, refundCoins what a joiner who does not win gets back.
 */
@Keep
public class TreasureRewardBean extends BaseResponse {
    public RewardInfoBean rewardInfo;

    @Keep
    public static class RewardInfoBean {
        public int rewardId;
        public String rewardName;
        public String rewardPath;
        public String rewardValue;
        public long rewardPrice;
        public long refundCoins;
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
