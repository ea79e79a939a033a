package com.galmeto.meshow.honorwall.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.meshow.room.struct.GetHonorWallRankingListBean;

/**
 * One row of a gift's ranking: the gift's icon and the ranked gift, shown as a combo (type 1) or as
 * a recent gift (type 2).
 */
public class RankingItem implements MultiItemEntity {

    public final String giftIcon;
    public final GetHonorWallRankingListBean.HonorWallRankingListBean mWallRankingListBean;
    private final int type;

    public RankingItem(String giftIcon, GetHonorWallRankingListBean.HonorWallRankingListBean bean, int type) {
        this.giftIcon = giftIcon;
        this.mWallRankingListBean = bean;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
