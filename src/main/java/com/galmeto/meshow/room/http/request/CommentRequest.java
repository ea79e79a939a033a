package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Reports a comment; the answer carries only TagCode. Callers put the comment and its row into the
 * parser they give. Type 20006005.
 */
public class CommentRequest extends HttpTask<ResponseParser> {

    private long commentId;

    public CommentRequest(Context context, long commentId) {
        super(context);
        this.commentId = commentId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "commentId", commentId);
    }

    @Override
    public int getRequestId() {
        return 20006005;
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
