/*
 * Callbacks TreasureRewardPresenter invokes after each reward request: status and info have
 * separate success and error methods carrying the server code, while address submission hands over
 * the raw ApiResult.
 */
package com.galmeto.meshow.reward.view;

import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.struct.TreasureRewardBean;

public interface TreasureRewardView extends BaseView {

    public void onRewardStatusOk();

    public void onRewardInfoLoaded(TreasureRewardBean.RewardInfoBean rewardInfo);

    public void onRewardClaimed(int index, long rewardId);

    public void onRewardStatusError(long code);

    public void onRewardInfoError(long code);


    public void onRewardAddressSubmitted(ApiResult apiResult);
}
