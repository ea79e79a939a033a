/*
 * Requests one page of the default room list. getUrl sends the key, the stream source, the page
 * index and the page size with getRequestId's value. createResult builds a RoomListParser that is
 * given the same page size.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.meshow.room.struct.StreamInfo.StreamSource;

/**
 * Asks for one page of the default room list, for a key (empty for all) and where the rooms'
 * streams come from (RoomListParser).
 */
public class DefaultRoomListRequest extends HttpTask<RoomListParser> {

    private final String key;
    private final StreamSource source;
    private final int pageIndex;
    private final int count;

    public DefaultRoomListRequest(Callback2<RoomListParser> callback, String key, StreamSource source, int pageIndex, int count) {
        super(callback);
        this.key = key;
        this.source = source;
        this.pageIndex = pageIndex;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // The source is sent as its ordinal, so reordering the StreamSource constants changes the
        // number sent. A null source throws a NullPointerException here.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "key", key, "source", source.ordinal(),
                "pageIndex", pageIndex, "count", count);
    }

    @Override
    public int getRequestId() {
        return 10008006;
    }

    @Override
    public RoomListParser createResult() {
        // The parser gets the same count that the URL asks for.
        return new RoomListParser(count);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
