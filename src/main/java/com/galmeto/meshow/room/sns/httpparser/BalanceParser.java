/*
 * Reads a balance response: TagCode is parsed first, and a non-zero code returns at once.
 * Otherwise the two amounts are read through the inherited readLong helper, using the keys held in
 * showMoneyKey and kbiKey. Any exception is printed and the tagCode reached so far is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class BalanceParser extends ResponseParser {
    public long tagCode;
    public long showMoney;
    public long kbiAmount;
    public String showMoneyKey = "showMoney";
    public String kbiKey = "kbi";

    @Override
    public long parse(String text) {
        // tagCode is reset to -1 on every call. A response without TagCode still has its amounts
        // read but returns -1.
        tagCode = -1;

        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if (json.has("TagCode")) {
                String val = json.getString("TagCode");
                if (val != null) {
                    tagCode = Long.parseLong(val);
                }
                // On a non-zero code, showMoney and kbiAmount keep whatever values an earlier
                // parse left in them.
                if (tagCode != 0) {
                    return tagCode;
                }
            }
            showMoney = readLong(showMoneyKey);

            kbiAmount = readLong(kbiKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagCode;
    }
}
