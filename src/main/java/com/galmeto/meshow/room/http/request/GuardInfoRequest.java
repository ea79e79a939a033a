/*
 * Asks by room: the room id from the constructor is sent as roomId with the id from getRequestId,
 * and createResult returns a new UserGuardListParser for the reply.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.UserGuardListParser;

/**
 * Asks for the guards of a room, and how many it may have (UserGuardListParser).
 */
public class GuardInfoRequest extends HttpTask<UserGuardListParser> {

    /**
     * Final, so a request object always asks about the one room it was built for; another room
     * needs a new request.
     */
    private final long roomId;

    public GuardInfoRequest(Context context, long roomId, Callback2<UserGuardListParser> callback) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId);
    }

    @Override
    public int getRequestId() {
        return 10003038;
    }

    @Override
    public UserGuardListParser createResult() {
        // A new parser on each call means no parsed state is shared between requests.
        return new UserGuardListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
