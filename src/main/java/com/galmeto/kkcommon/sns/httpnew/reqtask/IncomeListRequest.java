/*
 * Holds a time window and a page index and turns them into the address through
 * ApiUrlBuilder.buildTimeRangeUrl, with the fixed request id 51010208 and a BeanParser typed for
 * GetUserKbiIncomeList as the result.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.GetUserKbiIncomeList;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

/**
 * Asks for a page of the user's income records.
 */
public class IncomeListRequest extends HttpTask<BeanParser<GetUserKbiIncomeList>> {

    /**
     * The three longs reach the builder in the order startTime, endTime, pageIndex, and the
     * constructor takes them in that same order after the callback; no check is made here that
     * startTime comes before endTime.
     */
    private long startTime;
    private long endTime;
    private long pageIndex;

    public IncomeListRequest(Context context, Callback2<BeanParser<GetUserKbiIncomeList>> callback, long startTime, long endTime, long pageIndex) {
        super(context, callback);
        this.startTime = startTime;
        this.endTime = endTime;
        this.pageIndex = pageIndex;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildTimeRangeUrl(startTime, endTime, pageIndex);
    }

    @Override
    public int getRequestId() {
        return 51010208;
    }

    @Override
    public BeanParser<GetUserKbiIncomeList> createResult() {
        // An anonymous subclass, so GetUserKbiIncomeList stays readable at run time as the generic
        // superclass's type argument.
        return new BeanParser<GetUserKbiIncomeList>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
