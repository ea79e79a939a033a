/*
 * Reduces a reply to its TagCode: the parsed code when it is present and numeric, otherwise -1,
 * which also covers a message that is not JSON.
 */
package app.payment.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class ResultMsgParser extends ResponseParser {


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
                this.readString("RetMsg");
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return nTagCode;
    }
}
