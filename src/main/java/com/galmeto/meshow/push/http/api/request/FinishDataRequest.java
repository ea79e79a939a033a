package com.galmeto.meshow.push.http.api.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.push.http.api.response.LiveFinishResponse;

/**
 * Asks for the figures of an actor's last live (LiveFinishResponse). The code names no FuncTag
 * for it: 10003039 was chosen for the stand-in.
 */
public class FinishDataRequest extends HttpTask<LiveFinishResponse> {

    private final long actorId;

    public FinishDataRequest(Callback2<LiveFinishResponse> callback, long actorId) {
        super(callback);
        this.actorId = actorId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "actorId", actorId);
    }

    @Override
    public int getRequestId() {
        return 10003039;
    }

    @Override
    public LiveFinishResponse createResult() {
        return new LiveFinishResponse();
    }
}
