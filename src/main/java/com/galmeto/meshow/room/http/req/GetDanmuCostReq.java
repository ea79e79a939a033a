/*
 * Asks how many of one prop the signed-in user holds and returns a DanmuCostParser to the
 * callback. The prop is named by a String id, sent as the propId URL parameter exactly as given.
 */
package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.DanmuCostParser;

/**
 * Asks how many of a prop (the barrage card, for one) the signed-in user holds (DanmuCostParser).
 */
public class GetDanmuCostReq extends HttpTask<DanmuCostParser> {

    /**
     * Final, so one request object always asks about the same prop; another prop needs a new
     * request.
     */
    private final String propId;

    public GetDanmuCostReq(Context context, String propId, Callback2<DanmuCostParser> callback) {
        super(context, callback);
        this.propId = propId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "propId", propId);
    }

    @Override
    public int getRequestId() {
        return 10003031;
    }

    @Override
    public DanmuCostParser createResult() {
        return new DanmuCostParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
