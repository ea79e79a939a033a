/*
 * Sends the reward id with this class's request id and reads the reply into a BeanParser typed for
 * TreasureRewardBean.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.TreasureRewardBean;

/**
 * One treasure reward in detail, with the user's own join state (TreasureRewardBean).
 */
public class RewardInfoRequest extends HttpTask<BeanParser<TreasureRewardBean>> {
    private int rewardId;

    public RewardInfoRequest(Context context, Callback2<BeanParser<TreasureRewardBean>> callback, int rewardId) {
        super(context, callback);
        this.rewardId = rewardId;
    }

    @Override
    public String getUrl() {
        // Same rewardId parameter as RewardClaimRequest and RewardStatusRequest.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "rewardId", rewardId);
    }

    @Override
    public int getRequestId() {
        return 51050703;
    }

    @Override
    public BeanParser<TreasureRewardBean> createResult() {
        // The empty braces create an anonymous subclass, whose generic superclass records
        // TreasureRewardBean where reflection can read it; a plain new BeanParser would keep no
        // trace of the type argument after erasure.
        return new BeanParser<TreasureRewardBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
