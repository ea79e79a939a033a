/*
 * Fetches a moment's detail through the news detail function and hands the callback a
 * DetailParser. DetailParser is a NewsDetailParser subclass whose parse copies the parsed item
 * into data. The dynamicId given at construction travels as the newsId URL parameter.
 */
package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.NewsDetailParser;
import com.galmeto.kkcommon.struct.RoomInfo;

/**
 * One moment's detail: the same answer as a news item's detail, handed on as data.
 */
public class GetDynamicDetailReq extends HttpTask<GetDynamicDetailReq.DetailParser> {

    /** The news detail parser, whose item callers read as data. */
    public static class DetailParser extends NewsDetailParser {
        public RoomInfo data;

        @Override
        public long parse(String jsonString) {
            // The parent parse runs first, so detail is filled before it is copied; the parent's
            // return code is passed back untouched.
            long rc = super.parse(jsonString);
            // data holds the same RoomInfo reference as detail, not a copy, so a change made
            // through either shows in both.
            data = detail;
            return rc;
        }
    }

    private final long dynamicId;

    public GetDynamicDetailReq(Context context, long dynamicId, Callback2<DetailParser> callback) {
        super(context, callback);
        this.dynamicId = dynamicId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", dynamicId);
    }

    @Override
    public int getRequestId() {
        return 10006012;
    }

    @Override
    public DetailParser createResult() {
        return new DetailParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
