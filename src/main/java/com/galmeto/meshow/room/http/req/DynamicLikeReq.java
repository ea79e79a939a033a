package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Likes a moment; the answer carries only TagCode. The result goes to every registered callback,
 * with type 20006026.
 */
public class DynamicLikeReq extends HttpTask<ResponseParser> {

    private long newsId;

    public DynamicLikeReq(Context context, long newsId) {
        super(context);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        return 20006026;
    }

    @Override
    public ResponseParser createResult() {
        return getParser();
    }

    /** The parser of the answer; callers that need more in it give their own. */
    public ResponseParser getParser() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
