/*
 * Defines an HTTP task that carries twelve order values. The constructor stores them, and getUrl
 * forwards all twelve to one ApiUrlBuilder call. A new parser of the task's result type reads the
 * reply.
 */
package app.payment.request;

import app.payment.parser.PayPalOrderParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;

public class OrderSubmitRequest extends TypeOneHttpTask<PayPalOrderParser> {
    String userId;
    String payerName;
    String orderNo;
    String payerEmail;
    int quantity;
    String itemCode;
    String title;
    long timestamp;
    String signature;
    long expiry;
    int channel;
    long amount;

    /**
     * Callers must follow this parameter order: userId, itemCode, title, channel, amount,
     * payerName, orderNo, payerEmail, quantity, timestamp, expiry, signature. It differs from the
     * order the URL builder expects, so it must not be copied from there.
     */
    public OrderSubmitRequest(String userId, String itemCode, String title, int channel, long amount, String payerName, String orderNo, String payerEmail, int quantity, long timestamp, long expiry, String signature, Callback2<PayPalOrderParser> callBack) {
        super(callBack);
        this.userId = userId;
        this.channel = channel;
        this.amount = amount;
        this.payerName = payerName;
        this.orderNo = orderNo;
        this.payerEmail = payerEmail;
        this.quantity = quantity;
        this.itemCode = itemCode;
        this.title = title;
        this.timestamp = timestamp;
        this.signature = signature;
        this.expiry = expiry;
    }

    @Override
    public String getUrl() {
        // The fields are reordered for the builder here: quantity moves up to follow amount, and
        // itemCode and title move after payerEmail.
        return ApiUrlBuilder.buildPaypalChargeUrl(userId, channel, amount, quantity, payerName, orderNo, payerEmail, itemCode, title, timestamp, expiry, signature);
    }

    @Override
    public PayPalOrderParser createResult() {
        return new PayPalOrderParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 10005901;
    }
}
