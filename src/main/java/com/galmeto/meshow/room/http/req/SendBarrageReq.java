/*
 * Posts a line of text to a room as a barrage and gives the callback a DataValueParser typed to
 * SendBarrage. roomId and content are fixed at construction and are the only URL parameters
 * besides the function id.
 */
package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.response.base.DataValueParser;
import com.galmeto.meshow.room.struct.SendBarrage;

/**
 * Sends a barrage (a paid line that flies over the room) to a room; the answer holds the balance
 * left (SendBarrage).
 */
public class SendBarrageReq extends HttpTask<DataValueParser<SendBarrage>> {

    private final long roomId;
    private final String content;

    public SendBarrageReq(Context context, Callback2<DataValueParser<SendBarrage>> callback, long roomId, String content) {
        super(context, callback);
        this.roomId = roomId;
        this.content = content;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId, "content", content);
    }

    @Override
    public int getRequestId() {
        return 10003032;
    }

    @Override
    public DataValueParser<SendBarrage> createResult() {
        // This is an anonymous subclass, so the SendBarrage type argument stays recorded in the
        // class's generic superclass, where reflection can read it. A plain new
        // DataValueParser<SendBarrage>() would lose it to erasure.
        return new DataValueParser<SendBarrage>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
