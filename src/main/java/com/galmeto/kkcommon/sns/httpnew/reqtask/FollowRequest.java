/*
 * Follows a user. It builds the same address and uses the same request id as FollowReq. The
 * difference is that the answer is read as a plain ApiResult.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Follows a user, from a room or not (roomId 0).
 */
public class FollowRequest extends HttpTask<ApiResult> {

    private long userId;
    private long roomId;

    /**
     * roomId is not set here, so it keeps the long default 0.
     */
    public FollowRequest(Context context, long userId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.userId = userId;
    }

    /**
     * Without a callback: the result goes to every registered callback.
     */
    public FollowRequest(Context context, long userId, long roomId) {
        super(context);
        this.userId = userId;
        this.roomId = roomId;
    }

    public FollowRequest(Context context, long userId, long roomId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        // userId is passed both as a number and as text; for user 42 with no room that is (42, 0,
        // "42").
        return ApiUrlBuilder.buildFollowListUrl(userId, roomId, String.valueOf(userId));
    }

    @Override
    public int getRequestId() {
        return 10003001;
    }

    @Override
    public ApiResult createResult() {
        // A plain ApiResult, with no per-user parser as in FollowReq.
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
