/*
 * Defines a Context-built HTTP task that builds its URL from a type and a user id through
 * ApiUrlBuilder.buildChargeOldUrl. It logs that URL at debug level and reads the reply with a new
 * PaymentConfigParser.
 */
package app.payment.request;

import android.content.Context;

import app.payment.parser.PaymentConfigParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.util.Logger;

public class PaymentInfoRequest extends TypeOneHttpTask<PaymentConfigParser> {

    int type;
    long userId;

    public PaymentInfoRequest(Context context, Callback2<PaymentConfigParser> callBack, int type, long userId) {
        super(context, callBack);
        this.type = type;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // The URL is held in a local so that the same string is both logged and returned. logTag
        // is not declared here, so it comes from the superclass.
        String url = ApiUrlBuilder.buildChargeOldUrl(type, userId);
        // This runs on every getUrl call, so the user id inside the URL appears in the debug log
        // each time.
        Logger.logDebug(logTag, "getRequestUrl return " + url);
        return url;
    }

    @Override
    public PaymentConfigParser createResult() {
        return new PaymentConfigParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 10005072;
    }
}
