/*
 * Sends three ints, the prop count, the prop id and the receiving user, with this class's request
 * id, and reads the reply into a new EndTimeShowMoneyParser.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.EndTimeShowMoneyParser;

/**
 * Rates with propNum of prop propId for the user getMeshowId; the answer carries the sender's
 * money left and the end time (EndTimeShowMoneyParser).
 */
public class RatingRequest extends HttpTask<EndTimeShowMoneyParser> {

    private int propNum;
    private int propId;
    /**
     * The receiving user's id, sent as targetUserId; it is an int here where the other requests
     * take user ids as long.
     */
    private int getMeshowId;

    /**
     * All three numbers are ints in the order propNum, propId, user id, so swapped arguments still
     * compile.
     */
    public RatingRequest(Context context, int propNum, int propId, int getMeshowId, Callback2<EndTimeShowMoneyParser> callback) {
        super(context, callback);
        this.propNum = propNum;
        this.propId = propId;
        this.getMeshowId = getMeshowId;
    }

    @Override
    public String getUrl() {
        // propNum and propId go out under their own names; only the user id is renamed to
        // targetUserId.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "propNum", propNum, "propId", propId, "targetUserId", getMeshowId);
    }

    @Override
    public int getRequestId() {
        return 10005016;
    }

    @Override
    public EndTimeShowMoneyParser createResult() {
        return new EndTimeShowMoneyParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
