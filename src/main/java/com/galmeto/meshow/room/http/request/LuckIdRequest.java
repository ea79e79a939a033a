/*
 * Sends the room id from the constructor as roomId with this class's request id, and createResult
 * returns a new LuckIdParser for the reply.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;

/**
 * The lucky ids of a user (LuckIdParser); the user's id is the room id.
 */
public class LuckIdRequest extends HttpTask<LuckIdParser> {

    /**
     * Sent under roomId, while IdTicketRequest and MyPropsRequest send their user id as
     * targetUserId.
     */
    private long roomId;

    public LuckIdRequest(Context context, long roomId, Callback2<LuckIdParser> callback) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId);
    }

    @Override
    public int getRequestId() {
        return 10005012;
    }

    @Override
    public LuckIdParser createResult() {
        return new LuckIdParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
