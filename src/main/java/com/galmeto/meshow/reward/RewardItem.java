package com.galmeto.meshow.reward;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.meshow.room.struct.TreasureRewardBean;

/**
 * One row of the treasure detail list: the reward it shows and the row type that picks its layout
 * (0 header, 1 running round, 2 won by another user, 3 won by this user).
 */
public class RewardItem implements MultiItemEntity {
    public TreasureRewardBean.RewardInfoBean rewardInfo;
    private final int itemType;

    public RewardItem(TreasureRewardBean.RewardInfoBean rewardInfo, int itemType) {
        this.rewardInfo = rewardInfo;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
