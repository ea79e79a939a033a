package com.galmeto.meshow.room.http.news;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

/**
 * Takes back the like of a comment (commentId); the answer carries only TagCode, and callers give
 * an AddPraiseParser that holds the comment, so that the answer's handler can update it. Type
 * 20006028.
 */
public class CancelCommentPraiseRequest extends HttpTask<ResponseParser> {

    private long commentId;

    public CancelCommentPraiseRequest(Context context, long commentId) {
        super(context);
        this.commentId = commentId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "commentId", commentId);
    }

    @Override
    public int getRequestId() {
        return 20006028;
    }

    @Override
    public ResponseParser createResult() {
        return createParser();
    }

    /** The parser of the answer; callers that need more in it give their own. */
    public ResponseParser createParser() {
        return new AddPraiseParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
