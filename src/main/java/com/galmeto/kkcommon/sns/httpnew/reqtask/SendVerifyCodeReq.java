package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Asks for a verification code sent by SMS to a phone number. The session token is kept with the request; the address carries the user id.
 */
public class SendVerifyCodeReq extends HttpTask<ApiResult> {

    private String phoneCode;
    private String phoneNum;
    private int smsType;
    private String token;

    public SendVerifyCodeReq(Context context, Callback2<ApiResult> callback, String phoneCode, String phoneNum, int smsType, String token) {
        super(context, callback);
        this.phoneCode = phoneCode;
        this.phoneNum = phoneNum;
        this.smsType = smsType;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildSmsCodeUrl(phoneCode, phoneNum, smsType, CommonSetting.getInstance().getUserId());
    }

    @Override
    public int getRequestId() {
        return 40000020;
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
