package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.struct.RoomFirstChargeConfigs;

/**
 * Asks for the first-charge offers of the room: the gift each gives and the payment of each city
 * (RoomFirstChargeConfigs, under "value").
 */
public class GetFirstChargeConfigReq extends HttpTask<BeanParser<RoomFirstChargeConfigs>> {

    public GetFirstChargeConfigReq(Context context, Callback2<BeanParser<RoomFirstChargeConfigs>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10003036;
    }

    @Override
    public BeanParser<RoomFirstChargeConfigs> createResult() {
        return new BeanParser<RoomFirstChargeConfigs>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
