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
 * Asks the service whether the share that joins a share-to-win reward counted.
 */
public class RewardStatusRequest extends HttpTask<ApiResult> {
    private int rewardId;

    public RewardStatusRequest(Context context, Callback2<ApiResult> callback, int rewardId) {
        super(context, callback);
        this.rewardId = rewardId;
    }

    @Override
    public String getUrl() {
        // Same rewardId parameter as RewardClaimRequest and RewardInfoRequest; getRequestId tells
        // them apart.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "rewardId", rewardId);
    }

    @Override
    public int getRequestId() {
        return 51050706;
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
