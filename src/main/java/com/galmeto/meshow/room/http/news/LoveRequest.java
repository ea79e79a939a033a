/*
 * Sends a like for a news item and passes an ApiResult to the callback. Unlike CancelLoveRequest,
 * the constructor takes no Context and calls the one-argument HttpTask constructor.
 */
package com.galmeto.meshow.room.http.news;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Likes a news item from its list row; the answer carries only TagCode.
 */
public class LoveRequest extends HttpTask<ApiResult> {

    private long newsId;

    public LoveRequest(long newsId, Callback2<ApiResult> callback) {
        super(callback);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        // DynamicLikeReq uses this same id and newsId parameter but reports without a callback.
        return 20006026;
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
