/*
 * Defines a Context-built HTTP task that turns one order id into a URL through
 * ApiUrlBuilder.buildChargePaymentUrl. A fresh anonymous BeanParser for its payments bean reads
 * each reply. The URL and parser match the other two order-id tasks, so only the class type tells
 * them apart.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.payment.UnipinPayments;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

public class UnipinPaymentsRetryRequest extends TypeOneHttpTask<BeanParser<UnipinPayments>> {

    public UnipinPaymentsRetryRequest(Context context, int orderId, Callback2<BeanParser<UnipinPayments>> callback2) {
        super(context, callback2);
        this.orderId = orderId;
    }

    /**
     * This field is public and not final. getUrl reads it on each call rather than a copy taken at
     * construction.
     */
    public int orderId;

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildChargePaymentUrl(orderId);
    }

    @Override
    public BeanParser<UnipinPayments> createResult() {
        // The anonymous subclass records the bean type in its generic superclass.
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
