package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

/**
 * The plain answer of a request whose caller only needs to know whether it worked: the TagCode.
 */
@NBSInstrumented
public class ApiResult extends ResponseParser {

    /**
     * Returns the TagCode, -1 when the text is not JSON or has no TagCode.
     */
    @Override
    public long parse(String jsonStr) {
        long ret = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.has("TagCode")) {
                ret = Long.parseLong(json.getString("TagCode"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long getReturnCode() {
        return getCode();
    }

    public void release() {
        json = null;
    }
}
