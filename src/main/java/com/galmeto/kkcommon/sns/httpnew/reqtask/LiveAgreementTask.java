/*
 * Carries no parameters: the address is ApiUrlBuilder.buildVideoStatusUrl() with no arguments, the
 * request id is 51020302, and the reply goes into a plain ApiResult.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Records that the user agreed to the live agreement.
 */
public class LiveAgreementTask extends HttpTask<ApiResult> {

    public LiveAgreementTask(Context context, Callback2<ApiResult> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildVideoStatusUrl();
    }

    @Override
    public int getRequestId() {
        return 51020302;
    }

    @Override
    public ApiResult createResult() {
        // A fresh ApiResult for each call.
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
