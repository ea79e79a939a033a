package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Removes a device (its id, deviceUId) from those that may sign in to the protected account; the
 * answer carries only TagCode.
 */
public class DeleteBindDeviceReq extends HttpTask<ApiResult> {

    private final String deviceId;

    public DeleteBindDeviceReq(Context context, Callback2<ApiResult> callback, String deviceId) {
        super(context, callback);
        this.deviceId = deviceId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "deviceUId", deviceId);
    }

    @Override
    public int getRequestId() {
        return 10001045;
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
