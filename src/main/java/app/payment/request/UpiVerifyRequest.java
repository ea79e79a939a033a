/*
 * Defines a Context-built HTTP task that stores a user id, an order id, a token and a confirmed
 * flag, and passes all four to an ApiUrlBuilder call in getUrl. The reply is read into an
 * anonymous BeanParser for its verify bean. The task reports 0 as its request id.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.struct.UpiVerifyBean;

public class UpiVerifyRequest extends TypeOneHttpTask<BeanParser<UpiVerifyBean>> {
    private String token;
    private boolean confirmed;
    private long orderId;
    private long userId;

    /**
     * After the context and callback, the parameters run userId, orderId, token, confirmed. This
     * is the same order in which getUrl passes them, so the two stay aligned.
     */
    public UpiVerifyRequest(Context context, Callback2<BeanParser<UpiVerifyBean>> callback2,
                            long userId, long orderId, String token,
                            boolean confirmed) {
        super(context, callback2);
        this.userId = userId;
        this.orderId = orderId;
        this.token = token;
        this.confirmed = confirmed;
    }

    @Override
    public String getUrl() {
        // The boolean goes to the builder as a plain argument, and the builder decides how it
        // appears in the URL.
        return ApiUrlBuilder.buildPayUpiUrl(userId, orderId, token, confirmed);
    }

    @Override
    public BeanParser<UpiVerifyBean> createResult() {
        // The anonymous subclass keeps the bean type recorded in the generic superclass.
        return new BeanParser<UpiVerifyBean>() {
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
