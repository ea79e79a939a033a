/*
 * Buys a prop. The constructor keeps the prop's id and type, and getUrl passes both to
 * buildPropUrl. A GoldCoinParser2 reads the answer.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.GoldCoinParser2;

/**
 * Buys one prop with gold coins.
 */
public class ExchangePropReq extends HttpTask<GoldCoinParser2> {

    private long propId;
    private int propType;

    public ExchangePropReq(Context context, long propId, int propType, Callback2<GoldCoinParser2> callback) {
        super(context, callback);
        this.propId = propId;
        this.propType = propType;
    }

    @Override
    public String getUrl() {
        // Id first, then type; both are set only by the constructor.
        return ApiUrlBuilder.buildPropUrl(propId, propType);
    }

    @Override
    public int getRequestId() {
        return 51030109;
    }

    @Override
    public GoldCoinParser2 createResult() {
        // Its result type is GoldCoinParser2, not the GoldCoinParser that GetGoldCoinReq uses.
        return new GoldCoinParser2();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
