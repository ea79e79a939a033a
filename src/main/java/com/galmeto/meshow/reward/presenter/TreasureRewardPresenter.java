/*
 * Drives the treasure reward screen by submitting four independent requests through the dispatcher
 * and forwarding each outcome to the attached view. Each method captures its arguments in the
 * result lambda, so the view gets them back when the response arrives, and no state is kept
 * between calls.
 */
package com.galmeto.meshow.reward.presenter;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.reward.view.TreasureRewardView;
import com.galmeto.meshow.room.http.request.RewardAddressRequest;
import com.galmeto.meshow.room.http.request.RewardClaimRequest;
import com.galmeto.meshow.room.http.request.RewardInfoRequest;
import com.galmeto.meshow.room.http.request.RewardStatusRequest;

public class TreasureRewardPresenter extends BasePresenter<TreasureRewardView> {
    public void submitRewardAddress(String address) {
        // The raw result goes to the view whatever its outcome, leaving any success check to the
        // view.
        RequestDispatcher.getInstance().submit(new RewardAddressRequest(getContext(),
                result -> getView().onRewardAddressSubmitted(result), address));
    }
    
    /**
     * Only rewardType is sent; index and rewardId are handed back to onRewardClaimed so the view
     * can find the claimed item, and a failed claim produces no callback.
     */
    public void claimReward(int rewardType, final int index, final long rewardId) {
        RequestDispatcher.getInstance().submit(new RewardClaimRequest(getContext(), result -> {
            if (result.isSuccess()) {
                getView().onRewardClaimed(index, rewardId);
            }
        }, rewardType));
    }
    
    public void queryRewardStatus(int rewardType) {
        RequestDispatcher.getInstance().submit(new RewardStatusRequest(getContext(), result -> {
            if (!result.isSuccess()) {
                getView().onRewardStatusError(result.getCode());
                return;
            }
            getView().onRewardStatusOk();
        }, rewardType));
    }

    
    public void loadRewardInfo(int rewardId) {
        RequestDispatcher.getInstance().submit(new RewardInfoRequest(getContext(), result -> {
            if (!result.isSuccess()) {
                getView().onRewardInfoError(result.getCode());
                return;
            }
            getView().onRewardInfoLoaded(result.getData().rewardInfo);
        }, rewardId));
    }
}
