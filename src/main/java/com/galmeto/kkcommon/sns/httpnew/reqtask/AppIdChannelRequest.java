/*
 * Builds a request from a room id and room source: getUrl hands both to ApiUrlBuilder, the request
 * id is fixed, createResult supplies a fresh ChannelIdParser, and runOnUiThread returns true.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ChannelIdParser;

/**
 * Asks for the app id and channel id of a room and its source.
 */
public class AppIdChannelRequest extends HttpTask<ChannelIdParser> {

    private long roomId;
    private int roomSource;

    public AppIdChannelRequest(Context context, long roomId, int roomSource, Callback2<ChannelIdParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.roomSource = roomSource;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildRoomSourceUrl(roomId, roomSource);
    }

    @Override
    public int getRequestId() {
        // Fixed id; ChannelIdRequest extends this class, so it reports the same one.
        return 50001109;
    }

    @Override
    public ChannelIdParser createResult() {
        // A new, empty parser on each call.
        return new ChannelIdParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
