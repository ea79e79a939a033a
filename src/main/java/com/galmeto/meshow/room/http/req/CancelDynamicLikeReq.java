package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Takes back the like of a moment; the answer carries only TagCode. The result goes to every
 * registered callback, with type 20006027.
 */
public class CancelDynamicLikeReq extends HttpTask<ResponseParser> {

    private long newsId;

    public CancelDynamicLikeReq(Context context, long newsId) {
        super(context);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        return 20006027;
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
