/*
 * Deletes a moment by newsId and reports through a RequestCallback, where CancelLoveRequest takes
 * a Callback2. createResult gives a new ApiResult for the answer.
 */
package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.api.RequestCallback;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Deletes one of the user's moments; the answer carries only TagCode.
 */
public class DeleteDynamicReq extends HttpTask<ApiResult> {

    private long newsId;

    public DeleteDynamicReq(Context context, long newsId, RequestCallback<ApiResult> callback) {
        super(context, callback);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        // DeleteNewsRequest sends this same id with the same newsId parameter, so both delete
        // through one function.
        return 20006003;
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
