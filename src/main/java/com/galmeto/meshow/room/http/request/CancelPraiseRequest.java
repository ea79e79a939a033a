/*
 * Undoes a comment like with one request built from getRequestId's value and commentId, and reads
 * the answer into a new AddPraiseParser. Unlike AddPraiseRequest, it takes no Context and passes
 * only the callback to the base task.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

/**
 * Takes back the like of a comment (commentId) from its row. Type 20006028.
 */
public class CancelPraiseRequest extends HttpTask<AddPraiseParser> {

    private long commentId;

    public CancelPraiseRequest(long commentId, Callback2<AddPraiseParser> callback) {
        super(callback);
        this.commentId = commentId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "commentId", commentId);
    }

    @Override
    public int getRequestId() {
        // Returns the same value as CancelLikeCommentRequest, so both tasks name the same request.
        return 20006028;
    }

    @Override
    public AddPraiseParser createResult() {
        return new AddPraiseParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
