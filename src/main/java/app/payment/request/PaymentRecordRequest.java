/*
 * Defines an HTTP task whose URL comes from ApiUrlBuilder.buildUserListUrl and whose reply is read
 * by a new MoneyParser. The constructor takes no Context and forwards only the callback to
 * HttpTask.
 */
package app.payment.request;

import app.payment.parser.MoneyParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;

public class PaymentRecordRequest extends HttpTask<MoneyParser> {

    public PaymentRecordRequest(long id, Callback2<MoneyParser> callBack) {
        super(callBack);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserListUrl();
    }

    @Override
    public MoneyParser createResult() {
        return new MoneyParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 10005030;
    }
}
