package app.payment.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class MoneyParser extends ResponseParser {

    public String money;

    /**
     * This response has no TagCode. Success means only that a "money" key exists, giving 0;
     * otherwise the result is -1.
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
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return result;
    }
}
