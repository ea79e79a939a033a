/*
 * Parses a balance response and stores showMoney when the TagCode is 0. parse returns the TagCode,
 * or -1.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class ShowMoneyParser extends ResponseParser {
    public long showMoney;

    @Override
    public long parse(String jsonStr) {

        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");

                if (tagCode != null) {
                    result = Long.parseLong(tagCode);
                }
                if (result == 0) {
                    // The lowercase key is read first and then replaced by the camel-case key when
                    // present, so "showMoney" wins if both exist.
                    showMoney = readLong("showmoney");
                    if (json.has("showMoney")) {
                        showMoney = readLong("showMoney");
                    }
                } else {
                    readInt("maxamount");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Drops the parsed JSON; showMoney stays readable.
     */
    public void release() {
        json = null;
    }
}
