/*
 * Looks up one user: the id from the constructor is sent as targetUserId with this class's request
 * id, and createResult returns a new IdTicketParser for the reply.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;

/**
 * The id tickets (lucky-number coupons) a user holds (IdTicketParser).
 */
public class IdTicketRequest extends HttpTask<IdTicketParser> {

    private long userId;

    public IdTicketRequest(Context context, long userId, Callback2<IdTicketParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId);
    }

    @Override
    public int getRequestId() {
        // MyPropsRequest sends the same targetUserId parameter, so this id is what tells the two
        // requests apart.
        return 10005011;
    }

    @Override
    public IdTicketParser createResult() {
        return new IdTicketParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
