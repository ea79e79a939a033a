/*
 * Parses the reply to an order request into orderId, redirectUrl, account and errorMessage. The
 * fields are set only when the reply carries TagCode 0. A nonzero code is returned at once, and a
 * reply without TagCode returns -1, in both cases with the fields untouched.
 */
package app.payment.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class PayPalOrderParser extends ResponseParser {

    public String orderId;

    public String redirectUrl;

    public String account;

    public String errorMessage;

    @Override
    public long parse(String message) {
        Logger.logVerbose("PayPalOrderParser", message);
        long nTagCode = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(message);

            if (json.has("TagCode")) {    // have errcode return
                final String strErr = json.getString("TagCode");
                if (strErr != null) { // to get errcode
                    nTagCode = Long.parseLong(strErr);
                }
                if (nTagCode != 0) {
                    return nTagCode;
                }
                this.orderId = this.readString("orderId");
                this.readString("callback");
                this.redirectUrl = this.readString("redirectUrl");
                this.account = this.readString("account");
                // An empty redirectUrl falls back to the checkout key, e.g. a reply that has only
                // checkout uses that value as the redirect.
                if (TextUtils.isEmpty(this.redirectUrl)) {
                    this.redirectUrl = readString("checkout");
                }
                // errMsg is read on the success path too, so errorMessage reflects whatever text
                // the reply sends with code 0.
                this.errorMessage = readString("errMsg");
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return nTagCode;
    }

}
