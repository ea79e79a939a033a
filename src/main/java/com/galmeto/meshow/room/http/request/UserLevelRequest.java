/*
 * Asks for the levels with no argument but the request id 10005003. The HttpTask base holds the
 * context and callback, and createResult gives a new UserLevelParser for each answer.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.UserLevelParser;

/**
 * The logged-in user's levels (UserLevelParser).
 */
public class UserLevelRequest extends HttpTask<UserLevelParser> {

    public UserLevelRequest(Context context, Callback2<UserLevelParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // No user id goes into the URL, so the request names no user.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10005003;
    }

    @Override
    public UserLevelParser createResult() {
        return new UserLevelParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
