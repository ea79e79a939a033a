/*
 * Has no parameters of its own: the address is ApiUrlBuilder.buildCheckStatusUrl(), the request id
 * is 51020303, and the reply is read into a BeanParser typed for QueryIfSignedTalentBean.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.QueryIfSignedTalentBean;

/**
 * Asks whether the user has signed the talent agreement.
 */
public class QueryIfSignedTalentReq extends HttpTask<BeanParser<QueryIfSignedTalentBean>> {

    public QueryIfSignedTalentReq(Context context, Callback2<BeanParser<QueryIfSignedTalentBean>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildCheckStatusUrl();
    }

    @Override
    public int getRequestId() {
        return 51020303;
    }

    @Override
    public BeanParser<QueryIfSignedTalentBean> createResult() {
        // The empty braces make an anonymous subclass, so QueryIfSignedTalentBean stays recorded
        // as the generic superclass's type argument at run time instead of being erased.
        return new BeanParser<QueryIfSignedTalentBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
