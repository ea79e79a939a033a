package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.ChannelIdParser;

/**
 * Asks for the app id and channel id of a room and its source, as AppIdChannelRequest does.
 */
public class GetMicConfigReq extends AppIdChannelRequest {

    public GetMicConfigReq(Context context, long roomId, int roomSource, Callback2<ChannelIdParser> callback) {
        super(context, roomId, roomSource, callback);
    }
}
