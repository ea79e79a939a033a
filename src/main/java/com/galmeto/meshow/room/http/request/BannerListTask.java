/*
 * Fetches one room's banners with a single request. getUrl passes getRequestId's value, the actor
 * id and the family id to ApiUrlBuilder, and createResult returns a new ActivityListParser for the
 * answer. Both ids are fixed when the task is built.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.ActivityListParser;

/**
 * Asks for the banners of a room: those of its actor and of the actor's family
 * (ActivityListParser).
 */
public class BannerListTask extends HttpTask<ActivityListParser> {

    private final long actorId;
    private final long familyId;

    public BannerListTask(Context context, long actorId, long familyId, Callback2<ActivityListParser> callback) {
        super(context, callback);
        this.actorId = actorId;
        this.familyId = familyId;
    }

    @Override
    public String getUrl() {
        // Both ids are always sent, whatever their values. This code gives no special meaning to a
        // zero family id.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "actorId", actorId, "familyId", familyId);
    }

    @Override
    public int getRequestId() {
        return 10003035;
    }

    @Override
    public ActivityListParser createResult() {
        return new ActivityListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
