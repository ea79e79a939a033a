/*
 * Sends the reward id with this class's request id and reads the reply into a new ApiResult.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * The user joins a treasure reward; the service charges the join as the reward's type asks.
 */
public class RewardClaimRequest extends HttpTask<ApiResult> {
    private int rewardId;

    public RewardClaimRequest(Context context, Callback2<ApiResult> callback, int rewardId) {
        super(context, callback);
        this.rewardId = rewardId;
    }

    @Override
    public String getUrl() {
        // RewardInfoRequest and RewardStatusRequest send the same rewardId parameter; only
        // getRequestId differs between the three.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "rewardId", rewardId);
    }

    @Override
    public int getRequestId() {
        return 51050704;
    }

    @Override
    public ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
