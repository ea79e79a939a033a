/*
 * Builds the unfollow request for one user: ApiUrlBuilder.buildCancelUrl(userId) gives the
 * address, the request id is fixed, and createResult passes that same userId to UnfollowParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;

/**
 * Stops following a user. The answer names the user.
 */
public class CancelFollowReq extends HttpTask<UnfollowParser> {

    private long userId;

    public CancelFollowReq(Context context, Callback2<UnfollowParser> callback, long userId) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildCancelUrl(userId);
    }

    @Override
    public int getRequestId() {
        // The same id and address as CancelFollowRequest, CancelFollowTask and ConfirmRequest.
        return 10003002;
    }

    @Override
    public UnfollowParser createResult() {
        // Each parser is given the userId fixed in the constructor.
        return new UnfollowParser(userId);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
