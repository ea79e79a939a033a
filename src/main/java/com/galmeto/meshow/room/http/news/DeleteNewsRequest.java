package com.galmeto.meshow.room.http.news;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Deletes one of the user's news items; the answer carries only TagCode. Callers put the item's id
 * into the parser they give. Type 20006003.
 */
public class DeleteNewsRequest extends HttpTask<ResponseParser> {

    private long newsId;

    public DeleteNewsRequest(Context context, long newsId) {
        super(context);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        return 20006003;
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
