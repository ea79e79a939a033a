package app.payment.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class MoneyParser extends ResponseParser {

    public String money;

    /**
     * The reply's TagCode when it has one (5040104 for an order that was not paid); without one,
     * 0 when a "money" key exists and -1 otherwise.
     */
    @Override
    public long parse(String message) {
        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(message);
            if (json.has("money")) {
                money = readString("money");
                result = 0L;
            }
            if (json.has("TagCode")) {
                result = Long.parseLong(json.getString("TagCode"));
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return result;
    }
}
