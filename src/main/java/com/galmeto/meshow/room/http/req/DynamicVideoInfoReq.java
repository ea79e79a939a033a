package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.NewsDetailParser;
import com.galmeto.kkcommon.struct.RoomInfo;

/**
 * The detail of one video moment, to play it: the news detail request (the same function as
 * GetDynamicDetailReq), its item handed on as videoInfo.
 */
public class DynamicVideoInfoReq extends HttpTask<DynamicVideoInfoReq.VideoInfoParser> {

    /** The news detail parser, whose item callers read as videoInfo. */
    public static class VideoInfoParser extends NewsDetailParser {
        public RoomInfo videoInfo;

        @Override
        public long parse(String jsonString) {
            long rc = super.parse(jsonString);
            videoInfo = detail;
            return rc;
        }
    }

    private final long newsId;

    public DynamicVideoInfoReq(Context context, long newsId, Callback2<VideoInfoParser> callback) {
        super(context, callback);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        return 10006012;
    }

    @Override
    public VideoInfoParser createResult() {
        return new VideoInfoParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
