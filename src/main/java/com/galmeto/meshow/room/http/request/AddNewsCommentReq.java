package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.AddNewsCommentParser;

/**
 * Adds a comment (content) to a news item; the answer carries the new comment's id and time
 * (AddNewsCommentParser). time is the client's time of the comment.
 */
public class AddNewsCommentReq extends HttpTask<AddNewsCommentParser> {

    private long time;
    private long newsId;
    private String content;

    public AddNewsCommentReq(Context context, long time, long newsId, String content, Callback2<AddNewsCommentParser> callback) {
        super(context, callback);
        this.time = time;
        this.newsId = newsId;
        this.content = content;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId, "content", content, "time", time);
    }

    @Override
    public int getRequestId() {
        return 20006004;
    }

    @Override
    public AddNewsCommentParser createResult() {
        return new AddNewsCommentParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
