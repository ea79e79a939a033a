/*
 * Defines a Context-built HTTP task keyed by one order id. getUrl passes the id to
 * ApiUrlBuilder.buildChargePaymentUrl, and createResult returns an anonymous BeanParser typed for
 * its payments bean. Its URL, parser type and request id match those of the two other order-id
 * tasks in this package.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.payment.UnipinPayments;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

public class UnipinPaymentsQueryRequest extends TypeOneHttpTask<BeanParser<UnipinPayments>> {

    public UnipinPaymentsQueryRequest(Context context, int orderId, Callback2<BeanParser<UnipinPayments>> callback2) {
        super(context, callback2);
        this.orderId = orderId;
    }

    /**
     * This field is public and not final, so any code holding the task can change the id after
     * construction, and getUrl will use the new value.
     */
    public int orderId;

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildChargePaymentUrl(orderId);
    }

    @Override
    public BeanParser<UnipinPayments> createResult() {
        // The anonymous subclass keeps the bean type in the generic superclass, where reflection
        // can read it.
        return new BeanParser<UnipinPayments>() {};
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 10005082;
    }
}
