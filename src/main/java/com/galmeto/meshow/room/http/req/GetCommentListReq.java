package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.meshow.room.sns.httpparser.CommentListParser;

import java.util.List;

/**
 * A page of a moment's comments, count of them from start: the same answer as a news item's
 * comment list, handed on as data.
 */
public class GetCommentListReq extends HttpTask<GetCommentListReq.Parser> {

    /** The comment list parser, whose comments callers read as data. */
    public static class Parser extends CommentListParser {
        public List<ChatItem> data;

        @Override
        public long parse(String text) {
            long rc = super.parse(text);
            data = comments;
            return rc;
        }
    }

    private final long dynamicId;
    private final int start;
    private final int count;

    public GetCommentListReq(Context context, long dynamicId, int start, int count, Callback2<Parser> callback) {
        super(context, callback);
        this.dynamicId = dynamicId;
        this.start = start;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", dynamicId, "start", start, "count", count);
    }

    @Override
    public int getRequestId() {
        return 20006007;
    }

    @Override
    public Parser createResult() {
        return new Parser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
