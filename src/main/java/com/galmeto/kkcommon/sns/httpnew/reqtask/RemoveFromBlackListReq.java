/*
 * Passes the owner's id and the blocked user's id, in that order, to ApiUrlBuilder.buildRevokeUrl,
 * with request id 10003010 and a plain ApiResult for the reply.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Takes blackUserId off the block list of userId.
 */
public class RemoveFromBlackListReq extends HttpTask<ApiResult> {

    private long userId;
    private long blackUserId;

    /**
     * Both ids are longs following the callback, userId first; swapping them at a call site would
     * still compile.
     */
    public RemoveFromBlackListReq(Context context, Callback2<ApiResult> callback, long userId, long blackUserId) {
        super(context, callback);
        this.userId = userId;
        this.blackUserId = blackUserId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildRevokeUrl(userId, blackUserId);
    }

    @Override
    public int getRequestId() {
        return 10003010;
    }

    @Override
    public ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
