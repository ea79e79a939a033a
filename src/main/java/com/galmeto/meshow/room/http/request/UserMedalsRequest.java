/*
 * Requests one user's medals under request id 10005004. The constructor takes a callback and the
 * user id with no Context, getUrl sends the id as targetUserId, and createResult returns a new
 * RoomMedalParser.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.RoomMedalParser;

/**
 * A user's medals (RoomMedalParser: the user's id as roomId, and medals).
 */
public class UserMedalsRequest extends HttpTask<RoomMedalParser> {

    /**
     * Written into the URL as targetUserId without a check, so 0 or a negative id is sent as is.
     */
    private long userId;

    public UserMedalsRequest(Callback2<RoomMedalParser> callback, long userId) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId);
    }

    @Override
    public int getRequestId() {
        return 10005004;
    }

    @Override
    public RoomMedalParser createResult() {
        return new RoomMedalParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
