package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Likes a news item; the answer carries only TagCode. Without a callback the result goes to every
 * registered callback, with type 20006026.
 */
public class LikeNewsRequest extends HttpTask<ResponseParser> {

    private long newsId;

    public LikeNewsRequest(Context context, long newsId) {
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
        return createParser();
    }

    /** The parser of the answer; callers that need more in it give their own. */
    public ResponseParser createParser() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
