package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Hands the service the payment order that paid a join (the payments screen's adminOrderNo); its
 * ErrTag 5105070501 asks for a top-up first.
 */
public class RewardAddressRequest extends HttpTask<ApiResult> {
    private String orderNo;

    public RewardAddressRequest(Context context, Callback2<ApiResult> callback, String orderNo) {
        super(context, callback);
        this.orderNo = orderNo;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "orderNo", orderNo);
    }

    @Override
    public int getRequestId() {
        return 51050705;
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
