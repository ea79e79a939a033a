/*
 * Defines a Context-built HTTP task that stores one order id and sends it through
 * ApiUrlBuilder.buildChargePaymentUrl. The reply is read into an anonymous BeanParser for its
 * payments bean. The builder, parser type and id 10005082 are the same as in the two other
 * order-id tasks here.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.payment.UnipinPayments;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

public class UnipinPaymentsRequest extends TypeOneHttpTask<BeanParser<UnipinPayments>> {

    public UnipinPaymentsRequest(Context context, int orderId, Callback2<BeanParser<UnipinPayments>> callback2) {
        super(context, callback2);
        this.orderId = orderId;
    }

    /**
     * The field is public and mutable, so setting it after construction changes the URL the next
     * time getUrl runs.
     */
    public int orderId;

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildChargePaymentUrl(orderId);
    }

    @Override
    public BeanParser<UnipinPayments> createResult() {
        // The empty braces create an anonymous subclass so the type argument is not erased.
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
