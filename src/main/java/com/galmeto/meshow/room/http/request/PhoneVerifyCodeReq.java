/*
 * Sends the phone number as a String and smsType as an int, takes no Context, and reads the reply
 * into a new ApiResult.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Sends a code to the phone number, for the purpose smsType; the answer carries only TagCode.
 */
public class PhoneVerifyCodeReq extends HttpTask<ApiResult> {

    /**
     * Passed on as given, with no format check or trimming here, so the caller must supply the
     * number as the service expects it.
     */
    private String phoneNum;
    private int smsType;

    public PhoneVerifyCodeReq(Callback2<ApiResult> callback, String phoneNum, int smsType) {
        super(callback);
        this.phoneNum = phoneNum;
        this.smsType = smsType;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "phoneNum", phoneNum, "smsType", smsType);
    }

    @Override
    public int getRequestId() {
        return 10001022;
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
