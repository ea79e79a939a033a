package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Uses count of one of the user's props; the answer carries only TagCode. The result goes to every
 * registered callback, with type 10005064.
 */
public class SendPropWithCountRequest extends HttpTask<ApiResult> {

    private long propId;
    private int count;

    public SendPropWithCountRequest(Context context, long propId, int count) {
        super(context);
        this.propId = propId;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "propId", propId, "count", count);
    }

    @Override
    public int getRequestId() {
        return 10005064;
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
