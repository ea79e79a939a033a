/*
 * Asks for the stored last-read time of one message box and passes a LastReadTimeParser to the
 * callback. msgType is the only parameter besides the function id.
 */
package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;

/**
 * When the user last read a message box (msgType), as the service keeps it (LastReadTimeParser).
 */
public class LastReadTimeReq extends HttpTask<LastReadTimeParser> {
    /**
     * Not final, but set only in the constructor; it goes into the URL as an int with no range
     * check here.
     */
    private int msgType;

    public LastReadTimeReq(Context context, int msgType, Callback2<LastReadTimeParser> callback) {
        super(context, callback);
        this.msgType = msgType;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "msgType", msgType);
    }

    @Override
    public int getRequestId() {
        return 10006105;
    }

    @Override
    public LastReadTimeParser createResult() {
        return new LastReadTimeParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
