/*
 * Sends one user's account-protection switch under request id 10001046. The constructor takes a
 * callback but no Context and fixes the target user and state. getUrl turns these into the
 * targetUserId and protectState parameters, and createResult gives an ApiResult for the reply.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Turns the user's account protection on (state 0) or off (state 1); the answer carries only
 * TagCode.
 */
public class SetAccountProtectReq extends HttpTask<ApiResult> {

    private final long userId;
    /**
     * Sent unchanged as protectState: the constructor does not check it, so an int other than 0 or
     * 1 reaches the request as given.
     */
    private final int state;

    public SetAccountProtectReq(Callback2<ApiResult> callback, long userId, int state) {
        super(callback);
        this.userId = userId;
        this.state = state;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId, "protectState", state);
    }

    @Override
    public int getRequestId() {
        return 10001046;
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
