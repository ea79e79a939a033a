package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Binds the phone number (with its country code) to the account, with the code sent to it; the
 * answer carries only TagCode.
 */
public class BindPhoneReq extends HttpTask<ApiResult> {

    private String phoneNum;
    private String code;

    public BindPhoneReq(Context context, Callback2<ApiResult> callback, String phoneNum, String code) {
        super(context, callback);
        this.phoneNum = phoneNum;
        this.code = code;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "phoneNum", phoneNum, "verifyCode", code);
    }

    @Override
    public int getRequestId() {
        return 40000025;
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
