/*
 * Passes linkUrl to ApiUrlBuilder.buildLinkCheckUrl, uses request id 51090306, and reads the reply
 * into a BeanParser typed for GetShareConfigBean.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.GetShareConfigBean;

/**
 * Asks for the share text, image and address of a web page.
 */
public class NewsItemParser extends HttpTask<BeanParser<GetShareConfigBean>> {

    /**
     * Final and set once in the constructor, so one instance always asks about the same link;
     * another page needs a new task.
     */
    private final String linkUrl;

    public NewsItemParser(Context context, Callback2<BeanParser<GetShareConfigBean>> callback, String linkUrl) {
        super(context, callback);
        this.linkUrl = linkUrl;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildLinkCheckUrl(linkUrl);
    }

    @Override
    public int getRequestId() {
        return 51090306;
    }

    @Override
    public BeanParser<GetShareConfigBean> createResult() {
        // The empty braces make an anonymous subclass, keeping GetShareConfigBean recorded as the
        // generic superclass's type argument at run time.
        return new BeanParser<GetShareConfigBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
