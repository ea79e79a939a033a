/*
 * Submits a verification code together with a phone number under request id 40000010. The
 * constructor stores both strings, getUrl places them as the verifyCode and phoneNum parameters,
 * and createResult gives a bare ApiResult to read the reply into.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Checks the code sent to the bound phone number before it is changed; the answer carries only
 * TagCode.
 */
public class VerifyPhoneCodeReq extends HttpTask<ApiResult> {

    private String code;
    private String phoneNum;

    public VerifyPhoneCodeReq(Context context, Callback2<ApiResult> callback, String code, String phoneNum) {
        super(context, callback);
        this.code = code;
        this.phoneNum = phoneNum;
    }

    @Override
    public String getUrl() {
        // Both strings go to ApiUrlBuilder as given: this class neither trims nor checks them, so
        // the order code then number must match the constructor's arguments.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "verifyCode", code, "phoneNum", phoneNum);
    }

    @Override
    public int getRequestId() {
        return 40000010;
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
