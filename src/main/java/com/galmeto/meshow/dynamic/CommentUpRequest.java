/*
 * Comment-like request whose parser points at the adapter's own copy of the comment, so the result
 * handler updates the entry shown in the list.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.http.news.AddCommentPraiseRequest;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

class CommentUpRequest extends AddCommentPraiseRequest {

    final CommentUpListener listener;

    CommentUpRequest(CommentUpListener listener, Context context, long newsUserId) {
        super(context, newsUserId);
        this.listener = listener;
    }

    @Override
    public ResponseParser createParser() {
        AddPraiseParser parser = new AddPraiseParser();
        // Without an adapter, praiseInfo is left unset.
        if (listener.outer.adapter != null)
            parser.praiseInfo = listener.outer.adapter.findComment(listener.item);
        return parser;
    }

    @Override
    public long[] getAcceptedCodes() {
        // Code 6190002 is accepted along with 0, and the detail dialog's onResult2 handles both
        // codes the same way.
        return new long[]{
                0L,
                6190002L
        };
    }
}
