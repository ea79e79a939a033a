package com.galmeto.meshow.room.http.rank;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.WeekGiftRankingParser;

/**
 * Asks for the weekly gift stars: each gift with its top talents and users, for this week (type 1)
 * or last week (type 2), from rank pageNo to pageSize (WeekGiftRankingParser).
 */
public class GiftRankRequest extends HttpTask<WeekGiftRankingParser> {

    private final int type;
    private final int pageNo;
    private final int pageSize;

    public GiftRankRequest(Context context, int type, int pageNo, int pageSize, Callback2<WeekGiftRankingParser> callback) {
        super(context, callback);
        this.type = type;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "type", type, "start", pageNo, "end", pageSize);
    }

    @Override
    public int getRequestId() {
        return 10008008;
    }

    @Override
    public WeekGiftRankingParser createResult() {
        return new WeekGiftRankingParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
