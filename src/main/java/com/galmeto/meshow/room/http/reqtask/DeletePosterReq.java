/*
 * Removes one poster of the logged-in user by posterId and hands an ApiResult to the callback. The
 * URL carries just the function id and posterId.
 */
package com.galmeto.meshow.room.http.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Deletes the logged-in user's poster posterId.
 */
public class DeletePosterReq extends HttpTask<ApiResult> {

    /**
     * Final, so each request deletes exactly one poster; deleting another needs a new request.
     */
    private final long posterId;

    public DeletePosterReq(Context context, long posterId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.posterId = posterId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "posterId", posterId);
    }

    @Override
    public int getRequestId() {
        return 10005062;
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
