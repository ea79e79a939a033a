package com.galmeto.bangim.core.im.parser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Removes the private session with a user from the logged-in user's session list on the server
 * (the list that getTopPrivateSessionList reads); the answer carries only TagCode.
 */
public class GetPrivateSessionDeleteParser extends HttpTask<ApiResult> {

    private final long targetUserId;

    public GetPrivateSessionDeleteParser(long targetUserId, Callback2<ApiResult> callback) {
        super(callback);
        this.targetUserId = targetUserId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", targetUserId);
    }

    @Override
    public int getRequestId() {
        return 55010004;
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
