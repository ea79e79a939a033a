/*
 * Defines an HTTP task whose URL is built from ten caller values. The constructor copies them into
 * fields, and getUrl passes them to ApiUrlBuilder.buildChargeUrl along with one fixed number. A
 * new RechargeOrderParser is created to read the reply.
 */
package app.payment.request;

import app.payment.parser.RechargeOrderParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;

public class OrderCreateRequest extends TypeOneHttpTask<RechargeOrderParser> {
    String token;
    String phone;
    String email;
    int channelType;
    long amount;
    String currency;
    String productName;
    String description;
    long createTime;
    long expireTime;

    /**
     * Only the callback reaches the superclass, since no Context is taken. The arguments are
     * stored one to one, and getUrl sends them in this same order.
     */
    public OrderCreateRequest(String token, String phone, String email, int channelType, long amount, String currency, String productName, String description, long createTime, long expireTime, Callback2<RechargeOrderParser> callBack) {
        super(callBack);
        this.token = token;
        this.phone = phone;
        this.email = email;
        this.channelType = channelType;
        this.amount = amount;
        this.currency = currency;
        this.productName = productName;
        this.description = description;
        this.createTime = createTime;
        this.expireTime = expireTime;
    }

    @Override
    public String getUrl() {
        // The literal 18 sits between amount and currency, so every URL built here carries that
        // value whatever the caller passes.
        return ApiUrlBuilder.buildChargeUrl(token, phone, email, channelType, amount, 18, currency, productName, description, createTime, expireTime);
    }

    @Override
    public RechargeOrderParser createResult() {
        return new RechargeOrderParser();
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
