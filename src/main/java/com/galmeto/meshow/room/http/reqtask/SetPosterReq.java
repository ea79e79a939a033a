/*
 * Sends one request to make a poster the room's cover. getUrl builds the URL from this task's
 * request id and the posterId parameter through ApiUrlBuilder, and createResult gives a plain
 * ApiResult to read the answer.
 */
package com.galmeto.meshow.room.http.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Makes the poster posterId the cover poster of the logged-in user's room.
 */
public class SetPosterReq extends HttpTask<ApiResult> {

    /**
     * Sent as the "posterId" value. It is final, so one task only ever asks for one poster.
     */
    private final long posterId;

    public SetPosterReq(Context context, long posterId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.posterId = posterId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "posterId", posterId);
    }

    @Override
    public int getRequestId() {
        return 10005061;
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
