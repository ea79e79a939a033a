/*
 * Sends the like for one comment. getUrl puts getRequestId's value and commentId into a URL from
 * ApiUrlBuilder, and each answer is read by a new AddPraiseParser.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

/**
 * Likes a comment (commentId) from its row; the parser holds the comment's row item. Type
 * 20006019.
 */
public class AddPraiseRequest extends HttpTask<AddPraiseParser> {

    /**
     * The request's only parameter, sent as "commentId".
     */
    private long commentId;

    public AddPraiseRequest(Context context, long commentId, Callback2<AddPraiseParser> callback) {
        super(context, callback);
        this.commentId = commentId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "commentId", commentId);
    }

    @Override
    public int getRequestId() {
        // getUrl also reads this value, so changing it changes which request the URL names.
        return 20006019;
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
