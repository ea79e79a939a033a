/*
 * Requests one page of props. The page index goes to buildPagedSimpleUrl, and a BeanParser reads
 * the answer into PerBean.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.PerBean;

/**
 * Asks for a page of the props that gold coins buy.
 */
public class GetPropListReq extends HttpTask<BeanParser<PerBean>> {

    private int pageIndex;

    public GetPropListReq(Context context, int pageIndex, Callback2<BeanParser<PerBean>> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
    }

    @Override
    public String getUrl() {
        // Only the page index is sent; the page size is not part of this request.
        return ApiUrlBuilder.buildPagedSimpleUrl(pageIndex);
    }

    @Override
    public int getRequestId() {
        return 51030108;
    }

    @Override
    public BeanParser<PerBean> createResult() {
        // Anonymous subclass, so PerBean stays readable through reflection at run time.
        return new BeanParser<PerBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
