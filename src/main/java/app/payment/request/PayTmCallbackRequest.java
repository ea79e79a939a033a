/*
 * Defines a Context-built HTTP task whose URL is made entirely from a Bundle of extras passed in
 * at construction. The reply is read into a BeanParser typed for its callback bean.
 */
package app.payment.request;

import android.content.Context;
import android.os.Bundle;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.struct.PayTMCallBackBean;

public class PayTmCallbackRequest extends TypeOneHttpTask<BeanParser<PayTMCallBackBean>> {

    /**
     * The Bundle is kept by reference, not copied. Any change the caller makes to it before getUrl
     * runs therefore shows up in the URL.
     */
    private Bundle extras;

    public PayTmCallbackRequest(Context context, Callback2<BeanParser<PayTMCallBackBean>> callback2, Bundle extras) {
        super(context, callback2);
        this.extras = extras;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildPaytmCallbackUrl(extras);
    }

    @Override
    public BeanParser<PayTMCallBackBean> createResult() {
        // This is an anonymous subclass, so the bean type stays recorded in the generic
        // superclass.
        return new BeanParser<PayTMCallBackBean>(){};
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        // Returns 0 rather than a numbered id, unlike most tasks in this package.
        return 0;
    }
}
