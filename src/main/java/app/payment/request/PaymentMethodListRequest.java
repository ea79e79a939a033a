/*
 * Defines a Context-built HTTP task with no parameters of its own. getUrl returns
 * ApiUrlBuilder.buildServerVersionUrl, and createResult supplies a new ActivityConfigParser for
 * the reply. The constructor forwards only the Context and the callback.
 */
package app.payment.request;

import android.content.Context;

import app.payment.parser.ActivityConfigParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;

public class PaymentMethodListRequest extends TypeOneHttpTask<ActivityConfigParser> {

    public PaymentMethodListRequest(Context context,Callback2<ActivityConfigParser> callback2) {
        super(context, callback2);
    }


    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildServerVersionUrl();
    }

    @Override
    public ActivityConfigParser createResult() {
        return new ActivityConfigParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 10011001;
    }
}
