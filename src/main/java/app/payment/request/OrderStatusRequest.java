/*
 * Defines an HTTP task that keeps a user id, phone, code and type from its constructor. getUrl
 * passes them to the ApiUrlBuilder call, and a new ResultMsgParser reads the reply.
 */
package app.payment.request;

import app.payment.parser.ResultMsgParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;

public class OrderStatusRequest extends TypeOneHttpTask<ResultMsgParser> {
    int type;
    String phone;
    String code;
    long userId;

    /**
     * The parameter order (userId, phone, code, type) is also the order in which getUrl passes
     * them. The fields are declared in a different order, which does not matter.
     */
    public OrderStatusRequest(long userId, String phone, String code, int type, Callback2<ResultMsgParser> callBack) {
        super(callBack);
        this.phone = phone;
        this.code = code;
        this.type = type;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildMpesaUrl(userId, phone, code, type);
    }

    @Override
    public ResultMsgParser createResult() {
        return new ResultMsgParser();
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
