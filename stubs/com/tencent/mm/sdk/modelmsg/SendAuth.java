package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's sign-in messages (a sign-in service, not served here under
 * this package): the answer that WeChat sends back, its error code and its auth code.
 */
public class SendAuth {

    public static class Resp {
        /** 0: the user agreed. */
        public int errCode;
        public String code;
    }
}
