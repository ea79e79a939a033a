/*
 * Fetches several rooms at once by their ids. The constructor takes the joined id string and a
 * callback but no Context, getUrl sends the string as roomIds, and the answer is read into a
 * RoomPageParser.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;

/**
 * Asks for the rooms whose ids are given (comma separated), in one request: the viewing history.
 */
public class ViewedRoomsReq extends HttpTask<RoomPageParser> {

    /**
     * The caller joins the ids; this class passes the string on unparsed.
     */
    private final String roomIds;

    public ViewedRoomsReq(String roomIds, Callback2<RoomPageParser> callback) {
        super(callback);
        this.roomIds = roomIds;
    }

    @Override
    public String getUrl() {
        // Uses the literal 10002033 instead of calling getRequestId, so the two literals must be
        // changed together.
        return ApiUrlBuilder.buildUserFuncUrl(10002033, "roomIds", roomIds);
    }

    @Override
    public int getRequestId() {
        return 10002033;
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
