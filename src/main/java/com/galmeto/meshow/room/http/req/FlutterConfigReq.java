package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.EmoticonListParser;

/**
 * Asks for the room's float-screen effects: the keywords that set one off and their images, with
 * the time each runs (EmoticonListParser: emoticonList). The code names no FuncTag for it; this one
 * is chosen beside the emoticon list's (50001016).
 */
public class FlutterConfigReq extends HttpTask<EmoticonListParser> {

    public FlutterConfigReq(Context context, Callback2<EmoticonListParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 50001017;
    }

    @Override
    public EmoticonListParser createResult() {
        return new EmoticonListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
