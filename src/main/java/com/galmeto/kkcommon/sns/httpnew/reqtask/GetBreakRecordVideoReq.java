package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

import java.util.ArrayList;

/**
 * Asks for the videos that a broken record shows to the user userId: "value", each the video of
 * the daily record, of the total record and of love.
 */
public class GetBreakRecordVideoReq extends HttpTask<BeanParser<GetBreakRecordVideoReq.BreakRecordVideos>> {

    public static class BreakRecordVideoValue {
        public String breakDailyRecord;
        public String breakTotalRecord;
        public String loveRecord;
    }

    public static class BreakRecordVideos {
        public ArrayList<BreakRecordVideoValue> value;
    }

    private final long userId;

    public GetBreakRecordVideoReq(long userId, Callback2<BeanParser<BreakRecordVideos>> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId);
    }

    @Override
    public int getRequestId() {
        return 51010311;
    }

    @Override
    public BeanParser<BreakRecordVideos> createResult() {
        return new BeanParser<BreakRecordVideos>() {
        };
    }
}
