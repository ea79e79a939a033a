/*
 * Hands the whole FeedItem to ApiUrlBuilder.buildReportUrl on each getUrl call; the request id is
 * 51090101 and the reply is a plain ApiResult.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.struct.FeedItem;

/**
 * Reports a user or a post.
 */
public class ReportRequest extends HttpTask<ApiResult> {

    /**
     * Stored by reference, so the builder sees the item as it is when getUrl runs, including any
     * changes made after construction.
     */
    private FeedItem item;

    public ReportRequest(Callback2<ApiResult> callback, FeedItem item) {
        super(callback);
        this.item = item;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildReportUrl(item);
    }

    @Override
    public int getRequestId() {
        return 51090101;
    }

    @Override
    public ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
