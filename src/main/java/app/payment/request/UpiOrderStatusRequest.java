/*
 * Defines a Context-built HTTP task that takes one order number and passes it to the ApiUrlBuilder
 * call in getUrl. The reply is read into an anonymous BeanParser for its order-status bean. It
 * reports 0 as its request id.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.struct.UpiOrderStatusBean;

public class UpiOrderStatusRequest extends TypeOneHttpTask<BeanParser<UpiOrderStatusBean>> {
    /**
     * This field is private and set only in the constructor, so the order number cannot change
     * once the task is built.
     */
    private String orderNo;

    public UpiOrderStatusRequest(Context context,
                                 Callback2<BeanParser<UpiOrderStatusBean>> callback2,
                                 String orderNo) {
        super(context, callback2);
        this.orderNo = orderNo;
    }


    @Override
    public String getUrl() {
        // The field is read each time the URL is built; a null order number is passed straight
        // through to the builder.
        return ApiUrlBuilder.buildUpiOrderStatusUrl(orderNo);
    }

    @Override
    public BeanParser<UpiOrderStatusBean> createResult() {
        // The anonymous subclass keeps the bean type argument available through reflection.
        return new BeanParser<UpiOrderStatusBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 0;
    }
}
