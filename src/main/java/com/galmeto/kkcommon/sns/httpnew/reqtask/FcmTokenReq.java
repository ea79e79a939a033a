/*
 * Sends the push token. Only the callback goes to HttpTask, and the answer is read as a plain
 * ApiResult.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Sends the device's push token.
 */
public class FcmTokenReq extends HttpTask<ApiResult> {

    private String fcmToken;

    public FcmTokenReq(String fcmToken, Callback2<ApiResult> callback) {
        super(callback);
        this.fcmToken = fcmToken;
    }

    @Override
    public String getUrl() {
        // The token goes into the address as given, with no check for null or empty text.
        return ApiUrlBuilder.buildFcmTokenUrl(fcmToken);
    }

    @Override
    public int getRequestId() {
        return 51010108;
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
