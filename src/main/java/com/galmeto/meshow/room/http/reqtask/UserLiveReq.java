/*
 * Checks whether one user is live now. getUrl hands getRequestId's value and the user's id to
 * ApiUrlBuilder, and createResult makes a new UserLiveParser for each answer.
 */
package com.galmeto.meshow.room.http.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.UserLiveParser;

/**
 * Whether a user (the actor of a room) is live now (UserLiveParser: liveType).
 */
public class UserLiveReq extends HttpTask<UserLiveParser> {

    /**
     * Sent under the name "targetUserId" rather than "userId". It is set only in the constructor.
     */
    private long userId;

    public UserLiveReq(Context context, long userId, Callback2<UserLiveParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId);
    }

    @Override
    public int getRequestId() {
        return 10005021;
    }

    @Override
    public UserLiveParser createResult() {
        return new UserLiveParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
