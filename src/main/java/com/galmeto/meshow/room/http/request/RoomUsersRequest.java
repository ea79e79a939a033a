/*
 * Builds the request for the medals of one room's users. The HttpTask base takes the context and
 * callback, getUrl joins the id from getRequestId with the roomId parameter, and createResult
 * supplies the parser for the answer.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;

/**
 * The medals of a room's users (MedalListParser).
 */
public class RoomUsersRequest extends HttpTask<MedalListParser> {

    /**
     * Set once by the constructor and sent as the roomId parameter.
     */
    private long roomId;

    public RoomUsersRequest(Context context, Callback2<MedalListParser> callback, long roomId) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        // Calls getRequestId rather than repeating 10005018, so the URL and the reported id stay
        // the same number.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId);
    }

    @Override
    public int getRequestId() {
        return 10005018;
    }

    @Override
    public MedalListParser createResult() {
        // Each call returns a new parser instance.
        return new MedalListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
