/*
 * Defines a Context-built HTTP task that stores a type, an order number, a payer id, a token and
 * an amount. getUrl passes these to an ApiUrlBuilder call, and the reply is read into a BeanParser
 * for its verify bean.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.struct.PayTMVerifyBean;

public class PayTmVerifyRequest extends TypeOneHttpTask<BeanParser<PayTMVerifyBean>> {

    private String orderNo;
    private String payerId;
    private String token;
    private int type;
    private long amount;

    /**
     * The constructor takes type first and amount last. getUrl sends amount first, then type,
     * orderNo, payerId and token, so the two orders must not be mixed up.
     */
    public PayTmVerifyRequest(Context context, Callback2<BeanParser<PayTMVerifyBean>> callback2,
                              int type, String orderNo, String payerId,
                              String token, long amount) {
        super(context, callback2);
        this.type = type;
        this.orderNo = orderNo;
        this.payerId = payerId;
        this.token = token;
        this.amount = amount;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildPaytmUrl(amount, type, orderNo, payerId, token);
    }

    @Override
    public BeanParser<PayTMVerifyBean> createResult() {
        // This is an anonymous subclass, so the bean type argument survives erasure in the generic
        // superclass.
        return new BeanParser<PayTMVerifyBean>(){};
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
