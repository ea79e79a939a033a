/*
 * Looks up one user: the id from the constructor is sent as targetUserId with this class's request
 * id, and createResult returns a new MyPropsParser for the reply.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.MyPropsParser;

/**
 * The props (cars, avatar borders) a user owns (MyPropsParser).
 */
public class MyPropsRequest extends HttpTask<MyPropsParser> {

    private long userId;

    public MyPropsRequest(Context context, long userId, Callback2<MyPropsParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // Same parameter as IdTicketRequest; only getRequestId and the parser differ.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId);
    }

    @Override
    public int getRequestId() {
        return 10005013;
    }

    @Override
    public MyPropsParser createResult() {
        return new MyPropsParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
