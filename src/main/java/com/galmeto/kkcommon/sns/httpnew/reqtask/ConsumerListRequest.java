/*
 * Requests one page of spending records. The constructor keeps the page index, and getUrl hands it
 * to ApiUrlBuilder.buildPageIndexUrl. A BeanParser reads the answer into GetUserKbiConsumerList.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.GetUserKbiConsumerList;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

/**
 * Asks for a page of the user's spending (exchange) records.
 */
public class ConsumerListRequest extends HttpTask<BeanParser<GetUserKbiConsumerList>> {

    /**
     * A long, while the other paged tasks here take an int page index.
     */
    private long pageIndex;

    public ConsumerListRequest(Context context, Callback2<BeanParser<GetUserKbiConsumerList>> callback, long pageIndex) {
        super(context, callback);
        this.pageIndex = pageIndex;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildPageIndexUrl(pageIndex);
    }

    @Override
    public int getRequestId() {
        return 51010209;
    }

    @Override
    public BeanParser<GetUserKbiConsumerList> createResult() {
        // The empty braces make an anonymous subclass. This keeps the type argument in its generic
        // superclass, where reflection can read it at run time; without the braces it would be
        // erased.
        return new BeanParser<GetUserKbiConsumerList>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
