/*
 * Fetches the gold coin balance. It takes no parameters beyond the Context and callback. A
 * GoldCoinParser reads the answer.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.GoldCoinParser;

/**
 * Asks for the user's gold coin balance.
 */
public class GetGoldCoinReq extends HttpTask<GoldCoinParser> {

    public GetGoldCoinReq(Context context, Callback2<GoldCoinParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // buildUserStatusUrl takes no arguments, so the balance asked for is not named in the
        // request.
        return ApiUrlBuilder.buildUserStatusUrl();
    }

    @Override
    public int getRequestId() {
        return 51030106;
    }

    @Override
    public GoldCoinParser createResult() {
        // Its result type is GoldCoinParser, not the GoldCoinParser2 that ExchangePropReq uses.
        return new GoldCoinParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
