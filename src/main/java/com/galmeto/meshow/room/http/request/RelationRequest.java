/*
 * Sends the other user's id as targetUserId with this class's request id, and reads the reply into
 * a new ApiResult.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Asks for the relation with a user; the answer carries only TagCode.
 */
public class RelationRequest extends HttpTask<ApiResult> {

    private long userId;

    public RelationRequest(Context context, long userId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // Same parameter as IdTicketRequest and MyPropsRequest; getRequestId is what makes this a
        // relation query.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId);
    }

    @Override
    public int getRequestId() {
        return 10005017;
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
