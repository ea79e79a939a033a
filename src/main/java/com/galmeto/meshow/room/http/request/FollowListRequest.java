/*
 * Each answer is one page: the constructor keeps the page and the user id, getUrl hands them to
 * ApiUrlBuilder with the id from getRequestId, and createResult gives a new RoomPageParser to read
 * the reply.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;

/**
 * A page of the users a user follows (RoomPageParser).
 */
public class FollowListRequest extends HttpTask<RoomPageParser> {

    /**
     * Sent as pageNum with no range check here, so whether pages count from 0 or 1 is left to the
     * caller and the service.
     */
    private int page;
    private long userId;

    public FollowListRequest(Context context, Callback2<RoomPageParser> callback, int page, long userId) {
        super(context, callback);
        this.page = page;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // The user id is sent under the name targetUserId, not userId.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId, "pageNum", page);
    }

    @Override
    public int getRequestId() {
        return 10003005;
    }

    @Override
    public RoomPageParser createResult() {
        return new RoomPageParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
