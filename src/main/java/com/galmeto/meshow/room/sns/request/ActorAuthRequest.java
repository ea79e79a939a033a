package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.ActorAuthParser;

/**
 * Asks whether a user may go live with a type of show (ActorAuthParser: hasAuth, and the level
 * needed when not).
 */
public class ActorAuthRequest extends HttpTask<ActorAuthParser> {

    private final long userId;
    private final int type;

    public ActorAuthRequest(Context context, long userId, int type, Callback2<ActorAuthParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "actorId", userId, "type", type);
    }

    @Override
    public int getRequestId() {
        return 10003034;
    }

    @Override
    public ActorAuthParser createResult() {
        return new ActorAuthParser();
    }
}
