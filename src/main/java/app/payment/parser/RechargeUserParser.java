/*
 * Reads the isRechargedUser flag, as a long, from a reply whose TagCode is 0. Other codes are
 * returned without touching rechargedUser, and a missing TagCode or a failed parse gives -1.
 */
package app.payment.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class RechargeUserParser extends ResponseParser {
    /**
     * 是否充值用户.
     */
    public long rechargedUser;

    @Override
    public long parse(String message) {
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
                // Left at its previous value, 0 for a fresh parser, on every path but code 0.
                this.rechargedUser = this.readLong("isRechargedUser");
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return nTagCode;
    }
}
