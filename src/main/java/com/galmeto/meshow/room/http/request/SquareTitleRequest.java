/*
 * Asks for the channel tabs with nothing but the request id 10008001. The HttpTask base keeps the
 * context and callback, and createResult hands back a BeanParser typed for SquareTitleListBean.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.SquareTitleListBean;

/**
 * Asks for the home screen's channel tabs (SquareTitleListBean).
 */
public class SquareTitleRequest extends HttpTask<BeanParser<SquareTitleListBean>> {

    public SquareTitleRequest(Context context, Callback2<BeanParser<SquareTitleListBean>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // The request carries no parameters.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10008001;
    }

    @Override
    public BeanParser<SquareTitleListBean> createResult() {
        // The empty anonymous subclass records SquareTitleListBean as its generic superclass's
        // type argument, readable by reflection at run time; a plain instance would keep no trace
        // of the bean type after erasure.
        return new BeanParser<SquareTitleListBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
