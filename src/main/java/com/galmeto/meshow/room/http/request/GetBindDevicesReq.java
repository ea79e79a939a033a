/*
 * Takes no parameters of its own: getUrl builds the URL from the request id alone, and
 * createResult returns a new DeviceListParser for the reply.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.DeviceListParser;

/**
 * The devices that may sign in to the user's protected account (DeviceListParser: deviceList).
 */
public class GetBindDevicesReq extends HttpTask<DeviceListParser> {

    /**
     * No user id is taken, so the URL built here names no account.
     */
    public GetBindDevicesReq(Context context, Callback2<DeviceListParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        // getUrl reads this same id, so changing it changes the endpoint as well as the id.
        return 10001044;
    }

    @Override
    public DeviceListParser createResult() {
        return new DeviceListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
