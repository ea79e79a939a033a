/*
 * Builds the request that withdraws a like on a news item and hands the answer to the callback
 * given at construction. getUrl puts getRequestId and newsId into the URL, and createResult makes
 * a new ApiResult for each answer.
 */
package com.galmeto.meshow.room.http.news;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Takes back the like of a news item from its list row; the answer carries only TagCode.
 */
public class CancelLoveRequest extends HttpTask<ApiResult> {

    private long newsId;

    public CancelLoveRequest(Context context, long newsId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        // CancelNewsPraiseRequest and CancelDynamicLikeReq send this same id and newsId parameter
        // without a callback.
        return 20006027;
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
