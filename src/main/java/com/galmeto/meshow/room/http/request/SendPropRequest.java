package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Puts on (uses) one of the user's props; the answer carries only TagCode. The result goes to
 * every registered callback, with type 10005046.
 */
public class SendPropRequest extends HttpTask<ApiResult> {

    private long propId;

    public SendPropRequest(Context context, long propId) {
        super(context);
        this.propId = propId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "propId", propId);
    }

    @Override
    public int getRequestId() {
        return 10005046;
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
