/*
 * Defines an HTTP task with no parameters of its own. getUrl takes its address from
 * ApiUrlBuilder.buildUserInfoUrl and createResult returns a new KasOrderParser for the reply. The
 * constructor only forwards the callback to HttpTask.
 */
package app.payment.request;

import app.payment.parser.KasOrderParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;

public class AccountRequest extends HttpTask<KasOrderParser> {

    public AccountRequest(Callback2<KasOrderParser> callBack) {
        super(callBack);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserInfoUrl();
    }

    @Override
    public KasOrderParser createResult() {
        return new KasOrderParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 20010013;
    }
}
