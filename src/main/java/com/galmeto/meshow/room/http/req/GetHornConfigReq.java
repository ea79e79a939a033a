package com.galmeto.meshow.room.http.req;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.HornConfigParser;

/**
 * Asks for the horn settings of the signed-in user: horns got and sent today, the price of a horn
 * and the time between two horns (HornConfigParser).
 */
public class GetHornConfigReq extends HttpTask<HornConfigParser> {

    public GetHornConfigReq(Callback2<HornConfigParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10003030;
    }

    @Override
    public HornConfigParser createResult() {
        return new HornConfigParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
