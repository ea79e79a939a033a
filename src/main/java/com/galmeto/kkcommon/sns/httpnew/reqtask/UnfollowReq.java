/*
 * Passes userId to ApiUrlBuilder.buildCancelUrl under request id 10003002 and gives the same id to
 * the UnfollowParser it creates.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;

/**
 * Stops following a user; the answer, naming the user, goes to every registered callback.
 */
public class UnfollowReq extends HttpTask<UnfollowParser> {

    /**
     * Used twice, in the address and in the parser, so both always refer to the same user.
     */
    private long userId;

    /**
     * Takes only a context; there is no per-request callback parameter.
     */
    public UnfollowReq(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildCancelUrl(userId);
    }

    @Override
    public int getRequestId() {
        return 10003002;
    }

    @Override
    public UnfollowParser createResult() {
        return new UnfollowParser(userId);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
