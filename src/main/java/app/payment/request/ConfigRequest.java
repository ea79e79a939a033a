/*
 * Defines an HTTP task with no parameters of its own. Its URL comes from
 * ApiUrlBuilder.buildOrderStatusUrl and a new RechargeUserParser reads the reply. The constructor
 * only forwards the callback to HttpTask and takes no Context.
 */
package app.payment.request;

import app.payment.parser.RechargeUserParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;

public class ConfigRequest extends HttpTask<RechargeUserParser> {

    public ConfigRequest(Callback2<RechargeUserParser> callBack) {
        super(callBack);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildOrderStatusUrl();
    }

    @Override
    public RechargeUserParser createResult() {
        return new RechargeUserParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 51020310;
    }
}
