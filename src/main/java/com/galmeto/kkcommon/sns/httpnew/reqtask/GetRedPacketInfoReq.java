/*
 * Fetches a user's red packet state. The user id goes to buildActorInfoUrl, and a NotifyParser
 * reads the answer.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.NotifyParser;

/**
 * Asks for the red packet state of a user: coins, delay.
 */
public class GetRedPacketInfoReq extends HttpTask<NotifyParser> {

    private long userId;

    public GetRedPacketInfoReq(Context context, long userId, Callback2<NotifyParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // The user id is the only input to the address.
        return ApiUrlBuilder.buildActorInfoUrl(userId);
    }

    @Override
    public int getRequestId() {
        return 50001108;
    }

    @Override
    public NotifyParser createResult() {
        // A new NotifyParser on each call.
        return new NotifyParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
