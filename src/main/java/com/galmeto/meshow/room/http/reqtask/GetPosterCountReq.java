/*
 * Sends a request with no parameters besides the function id and hands the callback a
 * PostersParser, made new for each answer. The answer gives the poster list as well as the count.
 */
package com.galmeto.meshow.room.http.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;

/**
 * Asks for the logged-in user's posters. The answer's posterList gives both the posters and their
 * count (PostersParser.posters, PostersParser.posterCount).
 */
public class GetPosterCountReq extends HttpTask<PostersParser> {

    public GetPosterCountReq(Context context, Callback2<PostersParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // No user id is sent, so which user's posters come back is not decided by this class.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10005060;
    }

    @Override
    public PostersParser createResult() {
        return new PostersParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
