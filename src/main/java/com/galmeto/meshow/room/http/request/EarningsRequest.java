package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.ProfitListParser;

/**
 * A page of the user's daily earnings (ProfitListParser: profitList and the number of days in
 * all), pageSize days of page pageIndex, numbered from 1, newest first.
 */
public class EarningsRequest extends HttpTask<ProfitListParser> {
    private int pageIndex;
    private int pageSize;

    public EarningsRequest(int pageIndex, int pageSize, Callback2<ProfitListParser> callback) {
        super(callback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "pageIndex", pageIndex, "pageSize", pageSize);
    }

    @Override
    public int getRequestId() {
        return 51010207;
    }

    @Override
    public ProfitListParser createResult() {
        return new ProfitListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
