/*
 * Reads the order id from a recharge-order reply when its TagCode is 0. It returns that code, a
 * nonzero code unchanged, or -1 when the reply has no TagCode or fails to parse.
 */
package app.payment.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class RechargeOrderParser extends ResponseParser {
    public String orderId;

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
                    this.readInt("maxamount");
                    return nTagCode;
                }
                // Reached only with code 0; on any nonzero code, orderId keeps its earlier value.
                this.orderId = this.readString("orderId");
                this.readString("callback");
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return nTagCode;
    }
}
