/*
 * Builds the special news request for HttpTask. The constructor fixes the page and page size.
 * getUrl passes both with getRequestId's number to ApiUrlBuilder.buildUserFuncUrl, and
 * createResult supplies the parser the answer is read into.
 */
package com.galmeto.meshow.room.net.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.GetSpecialNewsBean;

/**
 * A page of the honour wall's special news (GetSpecialNewsBean); pages start at 0.
 */
public class SpecialNewsRequest extends HttpTask<BeanParser<GetSpecialNewsBean>> {

    private final int pageIndex;
    private final int pageCount;

    public SpecialNewsRequest(Context context, Callback2<BeanParser<GetSpecialNewsBean>> callback, int pageIndex, int pageCount) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    @Override
    public String getUrl() {
        // Only the page pair goes out, with no type key and no range check on either value.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "pageIndex", pageIndex, "pageCount", pageCount);
    }

    @Override
    public int getRequestId() {
        return 51051905;
    }

    @Override
    public BeanParser<GetSpecialNewsBean> createResult() {
        // The empty anonymous subclass keeps GetSpecialNewsBean readable at run time as its
        // superclass's type argument.
        return new BeanParser<GetSpecialNewsBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
